package com.ralvadex.omnidriver.features.singlestrobe;

import java.io.IOException;

/**
 * Contains methods for setting/getting the single strobe high and low transitions.
 */
public interface SingleStrobe {

    /**
     * Retrieves the number of counts on the master clock that defines the 
     * leading edge of the single strobe.
     * 
     * @return the number of counts before single strobe is asserted
     */
    int getSingleStrobeHigh() throws IOException;
    
    /**
     * Sets the number of counts on the master clock before single strobe is
     * asserted.
     * 
     * @param sh strobe high position in master clock counts
     */
    void setSingleStrobeHigh(int sh) throws IOException;
    
    /**
     * Retrieves the number of counts on the master clock that defines the 
     * trailing (falling) edge of the single strobe.
     * 
     * @return the number of counts before single strobe is de-asserted
     */
    int getSingleStrobeLow() throws IOException;
    
    /**
     * Sets the number of counts on the master clock before single strobe is
     * de-asserted (low).
     * 
     * @param sl strobe low position in master clock counts
     */
    void setSingleStrobeLow(int sl) throws IOException;
    
    /**
     * Gets the minimum allowed value of the single strobe positions
     *
     * @return minimum value of single strobe counts
     */
    int getSingleStrobeMinimum();
	
	/**
     * Gets the maximum allowed value of the single strobe positions
     *
     * @return maximum counts value of single strobe
     */
    int getSingleStrobeMaximum();
	
    /**
     * Gets the increment value for each count of the single strobe positions
     *
     * @return increment counts value of single strobe
     */
    int getSingleStrobeIncrement();
    
    /**
     * Converts a single strobe cycle count to time in microseconds.
     */
    double getSingleStrobeCountsToMicros(int cycleCount);
}
