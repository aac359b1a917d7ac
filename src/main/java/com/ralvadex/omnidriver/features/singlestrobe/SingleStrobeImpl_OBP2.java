package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * <p>Class that implements the Single Strobe Feature using the Ocean Binary Protocol
 * specified in the OBP2 specification for commands 0x1701 - 0x1705.
 *
 */

public class SingleStrobeImpl_OBP2 extends SingleStrobeImpl {
    /**
     * Only enable and the delay and width helpers are defined here. High, Low and the limits come
     * from SingleStrobeImpl's FPGA registers.
     */
    protected OceanBinaryProtocolProvider device;
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public SingleStrobeImpl_OBP2(OceanBinaryProtocolProvider obp, USBInterface  usbInt)
    {
        super(usbInt);
        device = obp;
    }
    
    //--------------------------------------------------------------------------
    // Protected Methods
    //--------------------------------------------------------------------------
    
    /**
     * Sets the Strobe Delay.
     * <P>
     * @param usec the delay in microseconds.
     * @throws IOException for I/O errors with device
     */    
    protected void setSingleStrobeDelay(int usec) throws IOException {
        byte data[] = new byte[4];
        
        // Four bytes, little-endian: 250 microseconds becomes FA 00 00 00, sent with message
        // 0x1701.
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
        boolean success = device.sendCommandToDevice(0x1701, data);
        if (false == success)
        {
            throw new IOException("Failed to write single strobe pulse delay.");
        }
    }
    
    /**
     * Sets the Strobe Width.
     * <P>
     * @param usec the width of the TTL pulse in microseconds.
     * @throws IOException for I/O errors with device
     */    
    protected void setSingleStrobeWidth(int usec) throws IOException {
        byte data[] = new byte[4];
        
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
        // Width goes with 0x1703; a false return from the device becomes IOException.
        boolean success = device.sendCommandToDevice(0x1703, data);
        if (false == success)
        {
            throw new IOException("Failed to write single strobe pulse width.");
        }
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented SingleStrobe Methods
    //--------------------------------------------------------------------------
    
    /**
     * Sets the GPIO/Strobe output enable.  When set, a lamp feeding off
     * of the Strobe output will perform a single strobe.  When cleared,
     * it performs a continuous strobe.
     * <P>
     * When the single strobe is enabled, the continuous strobe is disabled.  
     * When cleared, any out stream communication with the EEPROM that
     * is busy will fail.  Also, some utilities use the single strobe input
     * (shown as the continuous strobe) select the GPIO as a lamp driver.  
     * This can disable this feature.
     * <P>
     * <p>
     * @param value value of the feature.
     * @throws IOException for I/O errors with device
     */    
    public void setSingleStrobeEnable(boolean value) throws IOException
    {
        byte data[] = new byte[4];
        // Only byte 0 carries the flag, 1 or 0; bytes 1 to 3 stay zero from allocation.
        data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(value?1:0));
        
        int command = 0x1705; 
        
        boolean success = device.sendCommandToDevice(command, data);
        if (false == success)
        {
            throw new IOException("Failed to set continuous strobe enable.");
        }
    }
    
    
    /**
     * Gets the current Enable state of the GPIO/lamp strobe output.
     * <p>
     * @return current value of feature enable
     */    
    public boolean getSingleStrobeEnable() throws IOException
    {
        try
        {
            // The query sends no payload.
            byte data[] = device.queryDevice(0x1704, null);
            if (null == data || data.length < 1)
            {
                // An empty or a missing reply reads as disabled, so false
                // does not prove the device reported 0.
                return false;
            }
            // Only an exact 1 counts as enabled; any other byte gives false.
            return data[0] == 1;
        }
        catch (IOException e)
        {
            throw e;
        }
    }
    
    
    
}
