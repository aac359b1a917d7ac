package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Abstract base that only passes the USB interface to USBFeature. Each subclass supplies its own
 * command byte and endpoint.
 */
public abstract class MasterClockRateImpl extends USBFeature implements MasterClockRate {
	
    /**
     * Constructor for a MasterClockRate.
     */

    public MasterClockRateImpl (USBInterface usbInt) {
        super(usbInt);
    }

    /**
     * Selects the clock that will drive the A/D converter
     *
     * @param rate - the rate of the master clock in KHz. 
     *
     * @exception IOException is thrown if the interface is not correct, 
     * or if the protocol fails.
     */

    public abstract void setMasterClock (int rate) throws IOException;
}
