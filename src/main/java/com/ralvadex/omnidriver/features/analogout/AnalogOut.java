package com.ralvadex.omnidriver.features.analogout;

import java.io.IOException;

/**
 * AnalogOut.java The interface of the Analog Out USB feature.
 *
 */
public interface AnalogOut {

    /**
     * Set the DAC counts on a particular channel
     *
     * @param counts the analog out counts
     * @param channel the analog out channel
     */
    public void setDACCounts(int counts, int channel) throws IOException;

    /**
     * Return the last set counts for a particular channel
     *
     * @param channel  the channel to check
     * @return the DAC counts as an Integer, or null if they are unknown.
     */
    public Integer getDACCounts(int channel);

    /**
     * Get the minimum value that can be set
     */
    public int getDACMinimum();

    /**
     * Get maximum value that can be set
     */
    public int getDACMaximum();

    /**
     * Get the step size
     */
    public int getDACIncrement();

    /**
     * Convert counts to voltage
     */
    public double analogOutCountsToVolts(int counts );

    /**
     * Returns whether or not a supported DAC is present
     */
    public boolean isDACPresent() throws IOException;

    /**
     * Retrieve the number of pins present on the DAC
     */
    public int getDACPins();


}
