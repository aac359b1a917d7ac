package com.ralvadex.omnidriver.features.masterclockdivisor;

import java.io.IOException;

/**
 * The interface for reading and writing the MasterClockDivisor
 * counter on the FPGA.
 */

public interface MasterClockDivisor {

    /**
     * Read the master clock divisor. 
     *
     * @return 		the counter value.
     *
     * @exception 	IOException is thrown if the interface is not correct, 
     * 			or if the protocol fails.
     */
    public abstract int getMasterClockDivisor () throws IOException;
    
    /**
     * Set the master clock divisor in the FPGA.
     *
     * @param 		value - the master clock divisor.
     *
     * @exception 	IOException is thrown if the interface is not correct, 
     * 			or if the protocol fails.
     *
     * @exception 	IllegalArgument is thrown if the value is less than 1 or greater than 65535
     *
     */   
    public abstract void setMasterClockDivisor (int value) throws IOException;
}
