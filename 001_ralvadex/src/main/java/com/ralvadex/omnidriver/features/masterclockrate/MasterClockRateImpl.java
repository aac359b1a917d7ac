/*
 * Abstract base for features that set the master clock rate over USB. Subclasses supply
 * setMasterClock, including its accepted range and command byte.
 */
package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

public abstract class MasterClockRateImpl extends USBFeature implements MasterClockRate
{
    public MasterClockRateImpl( USBInterface usbInt)
    {
        super(usbInt) ;
    }

    public abstract void setMasterClock( int clock) throws java.io.IOException ;
    
	// $$USBFeature_BEGIN$$
	private static String __extern__ = "__extern__\n"
	+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
	+ "setMasterClock,(I)V\n" ;
	// $$USBFeature_END$$

}
