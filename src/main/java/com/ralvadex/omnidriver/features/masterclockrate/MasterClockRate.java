package com.ralvadex.omnidriver.features.masterclockrate;

import java.io.IOException;

/**
 * Implementations take the rate in KHz; both shown accept 8 to 1000.
 */
public interface MasterClockRate {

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
