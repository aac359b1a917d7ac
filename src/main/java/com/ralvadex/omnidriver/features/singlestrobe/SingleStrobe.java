package com.ralvadex.omnidriver.features.singlestrobe;

import java.io.IOException;

/**
 * Strobe timing in counts: High is where the pulse starts and Low where it ends. The length of a
 * count differs by implementation, so convert with getSingleStrobeCountsToMicros.
 */
public interface SingleStrobe 
{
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
     * For Jaz, this feature is undefined.
     * <p>
     * @param value value of the feature.
     * @throws IOException for I/O errors with device
     */    
    public void setSingleStrobeEnable(boolean value) throws IOException;
    
    
    /**
     * Gets the current Enable state of the GPIO/lamp strobe output.
     * <p>
     * @return current value of feature enable
     */    
    public boolean getSingleStrobeEnable() throws IOException;
    
    
    /**
     * Sets the delay when the Single Strobe begins.  In FX, this
     * is in microseconds.  In Jaz, it will depend if the 
     * counts->microseconds conversion factor.  This is usually 1/2 FPGA clock
     * cycle.
     * <P>
     * For FX, the width of the strobe is constant, and the user can just
     * select when the strobe occurs during an integration period.  For SD
     * and ISA, the strobe width must be narrower than the integration cycle.
     * <p>
     * @param value value of the feature.
     * @throws IOException for I/O errors with device
     */    
    public void setSingleStrobeHigh(int value) throws IOException;
    
    
    /**
     * Gets the current strobe Delay.  In FX, this is in microseconds.  
     * In Jaz, this is in clock cycles.
     * <p>
     * @return current value of feature
     */    
    public int getSingleStrobeHigh() throws IOException;
    
    
    /**
     * Sets the Single Strobe End.  For FX, this is the total pulse width.  In
     * Jaz, this is the endpoint of the pulse based on the fpga clock.
     * <P>
     * @param value value of the feature.
     * @throws IOException for I/O errors with device
     */    
    public void setSingleStrobeLow(int value) throws IOException;
    
    
    /**
     * Gets the current Single Strobe end in counts.
     * <p>
     * @return current value of feature
     */    
    public int getSingleStrobeLow() throws IOException;
    
    /**
     * Limits and step for High and Low in counts, for bounding user input. Implementations here
     * either return fixed values or query the device.
     */
    public int getSingleStrobeMinimum();
    public int getSingleStrobeMaximum();
    public int getSingleStrobeIncrement();
    /**
     * Counts per microsecond in the implementations here: 2 for the FPGA and Jaz versions, 1 for
     * FX. So 100 counts is 50 or 100 microseconds.
     */
    public double getSingleStrobeCountsToMicros(int counts);
}
