/*
 * Implements the data buffer for a QEPro by sending numeric commands and queries through the QEPro
 * object passed in. For the buffer operations both classes share, it uses the same command codes
 * as DataBufferImpl_FX and the same low-byte-first four-byte layout. Capacity and element-count
 * queries throw IOException on a missing or short reply, while the maximum falls back to 1.
 * Acquisition start and abort are sent as commands with no payload.
 */
package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class DataBufferImpl_QEPro extends DataBufferImpl
{
    /**
     * Every device call in this class goes through this reference; it stays null only if the
     * constructor receives null.
     */
    protected QEPro spectrometer = null;
    
    public DataBufferImpl_QEPro(QEPro spectrometer, USBInterface usb)
    {
        super(usb);
        this.spectrometer = spectrometer;
    }

    @Override
    public void clearBuffer() throws IOException
    {
        spectrometer.sendCommandToDevice(0x100830, null);
    }

    @Override
    public int getBufferCapacity() throws IOException
    {
        // The bytes are handed to makeDWord in reverse order, matching the low-byte-first payload
        // built in setBufferCapacity.
        byte[] result = spectrometer.queryDevice(0x100822, null);
        
        if(null != result && result.length>=4)
        {
            return ByteRoutines.makeDWord( result[3], result[2], result[1], result[0] );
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
            byte[] result = spectrometer.queryDevice(0x100820, null);
            if(null == result || result.length<4)
            {
                // This exception is caught just below, so a short reply, like a failed query,
                // yields the fallback of 1.
                throw new IOException("Failed to get data buffer capacity.");
            }
            return ByteRoutines.makeDWord( result[3], result[2], result[1], result[0] );
        }
        catch(IOException ioe)
        {
        }
        
        return 1;
    }

    @Override
    public int getBufferCapacityMinimum()
    {
        return 1;
    }

    @Override
    public int getNumberOfElements() throws IOException
    {
        byte[] result = spectrometer.queryDevice(0x100900, null);
        // A missing or short reply throws, so callers cannot mistake a failure for an empty
        // buffer.
        if(null == result || result.length<4)
        {
            throw new IOException("Failed to get number of buffered spectra.");
        }
        return ByteRoutines.makeDWord( result[3], result[2], result[1], result[0] );
    }

    @Override
    public void setBufferCapacity(int bufferCapacity) throws IOException
    {
        // The value is encoded low byte first with no range check; for example, 50 becomes 32 00
        // 00 00 in hex.
        byte[] payload = new byte[4];

        payload[0] = (byte) ( bufferCapacity & 0xFF );
        payload[1] = (byte) ( (bufferCapacity >> 8) & 0xFF );
        payload[2] = (byte) ( (bufferCapacity >> 16) & 0xFF );
        payload[3] = (byte) ( (bufferCapacity >> 24) & 0xFF );
        
        if(!spectrometer.sendCommandToDevice(0x100832, payload))
        {
            throw new IOException("Failed to set data buffer capacity.");
        }
    }

    @Override
    public void abortAcquisition() throws IOException
    {
        // This uses a different command code from startAcquisition, and neither command sends a
        // payload.
        spectrometer.sendCommandToDevice(0x100000, null);
    }

    @Override
    public void startAcquisition() throws IOException
    {
        spectrometer.sendCommandToDevice(0x100902, null);
    }

    @Override
    public void enableBuffer(boolean value) throws IOException
    {
    }

    @Override
    public boolean isEnableBuffer() throws IOException
    {
        return false;
    }

    // ------------------------------------------------------------------------------------

    private static String __extern__ = ""+
    "__extern__\n"+
    "<init>,"+	"(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;"+	"Lcom/ralvadex/omnidriver/interfaces/USBInterface;"+	")V\n"+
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
