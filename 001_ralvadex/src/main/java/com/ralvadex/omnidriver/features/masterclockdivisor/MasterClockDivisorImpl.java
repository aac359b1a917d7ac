/*
 * Reads and writes the master clock divisor through the inherited FPGA register accessors, always
 * at register 0x00. The setter checks the range before it touches the device.
 */
package com.ralvadex.omnidriver.features.masterclockdivisor;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

public class MasterClockDivisorImpl extends FPGAImpl implements MasterClockDivisor
{
	public MasterClockDivisorImpl( USBInterface usbInt)
	{
		super(usbInt) ;
	}
	
	public int getMasterClockDivisor() throws java.io.IOException
	{
		return getFPGA((byte)0x00) ;
	}

	public void setMasterClockDivisor( int counter_int) throws java.io.IOException
	{
		// The divisor must fit in 16 bits and be nonzero. A value of 0 or 65536 is logged at
		// severe level and throws IllegalArgumentException, so no register write happens.
		if ((counter_int > 0xFFFF) || (counter_int < 1))
		{
			logger.severe("Master Clock counter must be between 1-65535") ;
			throw new IllegalArgumentException("Master Clock counter must be between 1-65535") ;
		}
		setFPGA((byte)0x00, counter_int) ;
	}

    // $$USBFeature_BEGIN$$
    private static String __extern__ = "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
            + "getMasterClockDivisor,()I\n"
            + "setMasterClockDivisor,(I)V\n";
    // $$USBFeature_END$$
}
