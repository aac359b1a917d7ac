/*
 * Implements the data buffer over a binary command protocol: each operation sends a numeric
 * command or query through the OceanBinaryProtocolProvider given at construction. Four-byte
 * payloads are written low byte first, and replies are read back in the matching byte order.
 * Failed commands and missing or short replies become IOExceptions, except in
 * getBufferCapacityMaximum and isEnableBuffer, which fall back to 1 and false.
 */
package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * This class queries the spectrometer hardware for its
 * data buffer capacity setting.
 */
public class DataBufferImpl_FX extends DataBufferImpl
{
    /**
     * All device traffic in this class goes through this provider, so a null one fails on the
     * first call.
     */
    protected OceanBinaryProtocolProvider device;

    public DataBufferImpl_FX(OceanBinaryProtocolProvider bn, USBInterface usb)
    {
        super(usb);
        device = bn;
    }

    @Override
    public void clearBuffer() throws IOException
    {
        // The command carries no payload, and a false success flag is turned into an IOException.
        boolean success = device.sendCommandToDevice(0x100830, null);
        if (false == success)
            throw new IOException("Failed to clear data buffer.");
    }

    @Override
    public int getBufferCapacity() throws IOException
    {
        byte[] result = device.queryDevice(0x100822, null);

        if (null != result && result.length >= 4)
        {
            // The bytes are passed in reverse order, matching the low-byte-first layout that
            // setBufferCapacity writes; replies shorter than four bytes are rejected rather than
            // read past their end.
            return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
        }
        else
        {
            throw new IOException("Failed to get data buffer capacity.");
        }
    }

    @Override
    public int getBufferCapacityMaximum()
    {
        try
        {
            // A failed query and a reply under four bytes both end at the fallback of 1, the same
            // value as the minimum, so callers never get an exception here.
            byte[] result = device.queryDevice(0x100820, null);
            if (null != result && result.length >= 4)
            {
                return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
            }
        }
        catch (IOException ioe)
        {
        }
        // default to 1 when the device cannot be queried
        return 1;
    }

    @Override
    public int getBufferCapacityMinimum()
    {
        return 1;
    }

    /**
     * This method gets the number of ready spectra in the buffer.  This value never exceeds
     * the capacity of the buffer set using the setBufferCapacity method.
     * @return the number of spectra ready for integration
     */
    @Override
    public int getNumberOfElements() throws IOException
    {
        // This is read the same way as getBufferCapacity; a missing or short reply throws instead
        // of returning 0.
        byte[] result = device.queryDevice(0x100900, null);

        if (null != result && result.length >= 4)
        {
            return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
        }
        else
        {
            throw new IOException("Failed to get number of elements.");
        }
    }

    @Override
    public void setBufferCapacity(int bufferSize) throws IOException 
    {
        // No range check against the minimum and maximum is made here; for example, 1000 (0x3E8)
        // is sent as E8 03 00 00, and -1 as FF FF FF FF.
        byte[] payload = new byte[4];

        payload[0] = (byte) (bufferSize & 0xFF);
        payload[1] = (byte) ( (bufferSize >> 8) & 0xFF);
        payload[2] = (byte) ( (bufferSize >> 16) & 0xFF);
        payload[3] = (byte) ( (bufferSize >> 24) & 0xFF);

        boolean success = device.sendCommandToDevice(0x100832, payload);
        if (false == success)
            throw new IOException("Failed to set data buffer size.");
    }

    @Override
    public void abortAcquisition() throws IOException
    {
    }

    @Override
    public void startAcquisition() throws IOException
    {
    }
    
    @Override
    public void enableBuffer(boolean value) throws IOException
    {
        byte[] payload = new byte[1];
        
        // The device receives a single byte: 1 to enable and 0 to disable.
        payload[0] = (byte)( (value==true)? 1 : 0 );
        
        boolean success = device.sendCommandToDevice(0x100810, payload);
        if (false == success)
            throw new IOException("Failed to set data buffer enable.");
    }

    @Override
    public boolean isEnableBuffer() throws IOException
    {
        try
        {
            // Any nonzero first byte counts as enabled, while a null or empty reply, or an
            // IOException from the query, returns false instead of propagating.
            byte[] result = device.queryDevice(0x100800, null);

            if (null == result || result.length < 1)
            {
                return false;
            }
            else
            {
                return (0 != result[0]) ? true : false;
            }
        }
        catch (IOException ioe)
        {
            return false;
        }
    }

    // ------------------------------------------------------------------------------------

    private static String __extern__ = ""+
    "__extern__\n"+
    "<init>,"+	"(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;"+	"Lcom/ralvadex/omnidriver/interfaces/USBInterface;"+	")V\n"+
    "clearBuffer,"+	"()V\n"+
    "getBufferCapacity,"+	"()I\n"+
    "getBufferCapacityMaximum,"+	"()I\n"+
    "getBufferCapacityMinimum,"+	"()I\n"+
    "getNumberOfElements,"+	"()I\n"+
    "setBufferCapacity,"+	"(I)V\n"+
    "abortAcquisition,"+	"()V\n"+
    "startAcquisition,"+	"()V\n"+
    "enableBuffer,"+	"(Z)V\n"+
    "isEnableBuffer,"+	"()Z\n"+
    "";
}
