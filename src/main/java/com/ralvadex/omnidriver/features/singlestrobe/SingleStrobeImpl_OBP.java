/*
 * Drives single-strobe settings over the Ocean Binary Protocol through the provider given at
 * construction. The minimum, maximum and increment getters each send a query with a one-byte zero
 * payload and decode a four-byte little-endian reply; the two protected setters encode a
 * microsecond value as four little-endian bytes and send it as a delay or width command. Getters
 * report failure as 0, setters as IOException. SingleStrobeImpl_FX calls the setters; the other
 * SingleStrobe methods come from SingleStrobeImpl.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * <p>Single strobe feature using the Ocean Binary Protocol.</p>
 *
 */

public class SingleStrobeImpl_OBP extends SingleStrobeImpl {
    /**
     * Set once by the constructor and used by every query and command below.
     */
    protected OceanBinaryProtocolProvider device;
    
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public SingleStrobeImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface  usbInt)
    {
        super(usbInt);
        device = obp;
    }
    
    //--------------------------------------------------------------------------
    // Implemented SingleStrobe Methods
    //--------------------------------------------------------------------------
    public int getSingleStrobeMinimum() {
        try
        {
            byte data[] = device.queryDevice(0x300003, new byte[] { 0 } );
            // A missing or short reply gives 0, the same as a real 0; bytes past the fourth are
            // ignored.
            if (null == data || data.length < 4)
            {
                return 0;
            }
            // data[0] is the lowest byte: a reply of 0x10, 0x27, 0, 0 gives 0x2710, which is
            // 10000.
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        }
        catch (IOException e)
        {
            // I/O failures are swallowed and also give 0, so callers cannot tell them from a
            // device limit of 0.
            return 0;
        }
    }
    
    
    public int getSingleStrobeMaximum() {
        try
        {
            byte data[] = device.queryDevice(0x300004, new byte[] { 0 } );
            if (null == data || data.length < 4)
            {
                return 0;
            }
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        }
        catch (IOException e)
        {
            return 0;
        }
    }
    public int getSingleStrobeIncrement() {
        try
        {
            byte data[] = device.queryDevice(0x300005, new byte[] { 0 } );
            if (null == data || data.length < 4)
            {
                return 0;
            }
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        }
        catch (IOException e)
        {
            return 0;
        }
    }
    
    /**
     * Sets the Strobe Delay.
     * <P>
     * @param usec the delay in microseconds.
     * @throws IOException for I/O errors with device
     */    
    protected void setSingleStrobeDelay(int usec) throws IOException {
        byte data[] = new byte[4];
        
        // Lowest byte first: 1000 (0x3E8) becomes 0xE8, 0x03, 0, 0.
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
        boolean success = device.sendCommandToDevice(0x300010, data);
        // A false result is turned into IOException, so a rejected write reaches the caller,
        // unlike the getters above.
        if (false == success)
        {
            throw new IOException("Failed to write single strobe pulse delay.");
        }
    }
    
    /**
     * Sets the Strobe Width.
     * <P>
     * @param usec the width in microseconds.
     * @throws IOException for I/O errors with device
     */    
    protected void setSingleStrobeWidth(int usec) throws IOException {
        byte data[] = new byte[4];
        
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
        boolean success = device.sendCommandToDevice(0x300011, data);
        if (false == success)
        {
            throw new IOException("Failed to write single strobe pulse width.");
        }
    }
}
