package com.ralvadex.uniusb;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * STAND-IN for the operating system's USB binding (not the binding itself): USB with the
 * descriptor queries. The descriptors are the raw 'descriptor' lines of the device file, filled
 * into the descriptor classes field by field in the standard USB layout, as the binding does.
 */
public class UniUSB extends USB
{
    /** Returns the device descriptor. */
    public USBDeviceDescriptor getUSBDeviceDescriptor(long deviceID) throws IOException
    {
        return fill(new USBDeviceDescriptor(), deviceID, 1, 0);
    }

    /** Returns the configuration descriptor of the given index. */
    public USBConfigurationDescriptor getUSBConfigurationDescriptor(long deviceID, int index) throws IOException
    {
        return fill(new USBConfigurationDescriptor(), deviceID, 2, index);
    }

    /** Returns the (first) interface descriptor. */
    public USBInterfaceDescriptor getUSBInterfaceDescriptor(long deviceID) throws IOException
    {
        return fill(new USBInterfaceDescriptor(), deviceID, 4, 0);
    }

    /**
     * Copies the n-th raw descriptor of the type into the instance fields of d, in declaration
     * order: fields named w.., bcd.. or id.. take two bytes (least significant first), the
     * others one byte (unsigned where the field is a short).
     */
    private static <T> T fill(T d, long deviceID, int type, int n) throws IOException
    {
        byte[] raw = device(deviceID).getDescriptor(type, n);
        if (raw == null)
            throw new IOException("No descriptor of type " + type + " index " + n);
        int i = 0;
        try
        {
            for (Field f : d.getClass().getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()) || i >= raw.length)
                    continue;
                f.setAccessible(true);
                String name = f.getName();
                if (name.startsWith("w") || name.startsWith("bcd") || name.startsWith("id"))
                {
                    f.setShort(d, (short) ((raw[i] & 0xFF) | (i + 1 < raw.length ? raw[i + 1] << 8 : 0)));
                    i += 2;
                }
                else if (f.getType() == short.class)
                    f.setShort(d, (short) (raw[i++] & 0xFF));
                else
                    f.setByte(d, raw[i++]);
            }
        }
        catch (IllegalAccessException e)
        {
            throw new IOException(e);
        }
        return d;
    }
}
