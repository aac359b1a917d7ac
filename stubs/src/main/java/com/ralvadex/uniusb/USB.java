package com.ralvadex.uniusb;

import com.ralvadex.stubs.DeviceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the operating system's USB binding (not the binding itself). The attached
 * devices are the device files (*.txt, see stubs/README-devices.md) in the folder named by the
 * system property uniusb.devices; without it no device is attached. Devices with the same
 * vendor and product id are indexed 0, 1, .. in file name order. A bulk write queues the reply
 * that the file lists for the request the written bytes start with (dropping what reads left of
 * earlier replies); a bulk read hands out queued bytes, whatever the endpoint, and times out
 * when none are queued.
 */
public class USB
{
    private static final Map<Long, DeviceFile> open = new HashMap<Long, DeviceFile>();
    private static long nextID = 1;

    private final boolean usb1xMode;

    /** Uses the bus in USB 2 (high speed) mode. */
    public USB()
    {
        this(false);
    }

    /** @param usb1xMode true to use the bus in USB 1.x (full speed) mode */
    public USB(boolean usb1xMode)
    {
        this.usb1xMode = usb1xMode;
    }

    /** Returns the attached devices with the given ids, in file name order. */
    private static List<DeviceFile> attached(int vid, int pid) throws IOException
    {
        List<DeviceFile> found = new ArrayList<DeviceFile>();
        String folder = System.getProperty("uniusb.devices");
        File[] files = folder == null ? null : new File(folder).listFiles((d, n) -> n.endsWith(".txt"));
        if (files != null)
        {
            Arrays.sort(files);
            for (File f : files)
            {
                DeviceFile device = new DeviceFile(f.toPath());
                if (device.vendor == vid && device.product == pid)
                    found.add(device);
            }
        }
        return found;
    }

    /**
     * Opens the index-th attached device with the given ids.
     * @return the device id the other calls take
     * @throws IOException if there is no such device
     */
    public long openDevice(int vid, int pid, int index) throws IOException
    {
        List<DeviceFile> found = attached(vid, pid);
        if (index < 0 || index >= found.size())
            throw new IOException("Unable to open device " + Integer.toHexString(vid) + "/"
                + Integer.toHexString(pid) + " index " + index);
        synchronized (open)
        {
            open.put(nextID, found.get(index));
            return nextID++;
        }
    }

    /** Closes the device; an id that isn't open is ignored. */
    public void closeDevice(long deviceID)
    {
        synchronized (open)
        {
            open.remove(deviceID);
        }
    }

    /** Returns the open device. */
    static DeviceFile device(long deviceID) throws IOException
    {
        synchronized (open)
        {
            DeviceFile device = open.get(deviceID);
            if (device == null)
                throw new IOException("No open device " + deviceID);
            return device;
        }
    }

    /**
     * Writes size bytes of data to the device. A write that gets a reply drops the bytes that
     * reads left of earlier replies, as a USB read that takes a part of a packet loses the rest.
     */
    public void bulkOut(long deviceID, USBEndpointDescriptor endpoint, byte[] data, int size) throws IOException
    {
        DeviceFile device = device(deviceID);
        int left = device.available();
        if (device.answer(data, size) > 0 && left > 0)
            device.read(new byte[left], 0, left);
    }

    /**
     * Reads up to size bytes into data.
     * @throws IOException (timeout) if the device has nothing to send
     */
    public void bulkIn(long deviceID, USBEndpointDescriptor endpoint, byte[] data, int size) throws IOException
    {
        if (device(deviceID).read(data, 0, size) == 0)
            throw new IOException("USB bulk read timed out on endpoint 0x"
                + Integer.toHexString(endpoint.getEndpointAddress()));
    }

    /** Sets the endpoint's timeout (a read that finds nothing queued times out at once here). */
    public int setTimeout(long deviceID, USBEndpointDescriptor endpoint, int timeoutMilliseconds) throws IOException
    {
        device(deviceID);
        return 0;
    }

    /**
     * Returns the string descriptor of the given index.
     * @throws IOException if the device has none of that index
     */
    public String getUSBStringDescriptor(long deviceID, int index) throws IOException
    {
        String s = device(deviceID).getString(index);
        if (s == null)
            throw new IOException("No string descriptor " + index);
        return s;
    }

    /** Tells whether the bus runs in USB 2 (high speed) mode. */
    public boolean isUSB2Mode()
    {
        return !usb1xMode;
    }
}
