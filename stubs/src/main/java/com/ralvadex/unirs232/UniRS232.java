package com.ralvadex.unirs232;

import com.ralvadex.stubs.DeviceFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * STAND-IN for the operating system's serial-port binding (no real port is opened): the device
 * on the one port is the file that system property unirs232.device names, in the format of
 * stubs/README-devices.md. Every write is a request whose listed reply is queued; read hands the
 * queued bytes out and, with nothing queued, returns 0 bytes after the read timeout. Line
 * settings (baud rate, data bits, parity, stop bits, flow control) mean nothing to the file and
 * are taken as given.
 */
public class UniRS232
{
    private DeviceFile device;
    private int readTimeout;

    public UniRS232()
    {
    }

    /**
     * Opens the port: reads the device file named by system property unirs232.device.
     * @return the port's id
     * @throws IOException if no device file is named or it can't be read
     */
    public long openPort(String portName) throws IOException
    {
        String name = System.getProperty("unirs232.device");
        if (name == null || !Files.isRegularFile(Path.of(name)))
            throw new IOException("Unable to open port " + portName + ": no device attached (unirs232.device)");
        device = new DeviceFile(Path.of(name));
        return 1;
    }

    public void closePort()
    {
        device = null;
    }

    public boolean isOpened()
    {
        return device != null;
    }

    public void setBaudRate(int baudRate)
    {
    }

    public void setDataBits(byte dataBits)
    {
    }

    public void setParity(byte parity)
    {
    }

    public void setStopBits(byte stopBits)
    {
    }

    public void setFlowControl(byte flowControl)
    {
    }

    /** Sets how long read waits for data, in milliseconds. */
    public void setReadTimeout(int millis)
    {
        readTimeout = millis;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    /** Drops every received byte not yet read. */
    public void flushInput() throws IOException
    {
        open().clear();
    }

    /** Writes go out at once, so nothing waits to be sent. */
    public void flushOutput() throws IOException
    {
        open();
    }

    public int getBytesInRXBuffer() throws IOException
    {
        return open().available();
    }

    /**
     * Reads up to length received bytes into buffer; with none received, waits the read timeout
     * and returns 0.
     */
    public int read(byte[] buffer, int length) throws IOException
    {
        DeviceFile d = open();
        if (d.available() == 0)
            pause(readTimeout);
        return d.read(buffer, 0, length);
    }

    /** Sends the bytes to the device as one request; returns the number of bytes written. */
    public int write(byte[] data) throws IOException
    {
        open().answer(data, data.length);
        return data.length;
    }

    /** As write, with msecDelay milliseconds before each byte. */
    public int writeSlow(byte[] data, int msecDelay) throws IOException
    {
        open();
        pause((long) msecDelay * data.length);
        return write(data);
    }

    public int writeString(String s) throws IOException
    {
        return write(s.getBytes(StandardCharsets.US_ASCII));
    }

    public int writeStringSlow(String s, int msecDelay) throws IOException
    {
        return writeSlow(s.getBytes(StandardCharsets.US_ASCII), msecDelay);
    }

    private DeviceFile open() throws IOException
    {
        if (device == null)
            throw new IOException("Port is not open");
        return device;
    }

    private static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
