package com.ralvadex.omnidriver.features.continuousstrobe;

import java.io.IOException;

/**
 * Interface for continuous strobe. 
 */
public interface ContinuousStrobe
{
	/**
	 * Set the periodic strobe delay time.
	 * @param delayMicros delay for the internal strobe signal, in microseconds
	 */
	public void setContinuousStrobeDelay(int delayMicros) throws IOException;
	
	/**
	 * Get the delay value of the continuous strobe.
	 * @return the delay in microseconds
	 */
	public Integer getContinuousStrobeDelay();

	/**
	 * Get the minimum allowed value for the continuous strobe delay.
	 * @return the minimum amount of delay that can be set
	 */
	public int getContinuousStrobeDelayMinimum();

	/**
	 * Get the maximum allowed value for the continuous strobe delay.
	 * @return the maximum amount of delay that can be set
	 */
	public int getContinuousStrobeDelayMaximum();

	/**
	 * Get the increment that results from changing the spinner (up/down) in the GUI.
	 * @param magnitude change in the spinner
	 * @return the delay increment in micros
	 */
	public int getContinuousStrobeDelayIncrement(int magnitude);
	
	

    /**
     * Set the periodic strobe period time.
     * @param  duration period for the internal strobe signal, in microseconds
     */
    public void setContinuousStrobePeriod(int duration) throws IOException;
       
    /**
     * Get the period value of the continuous strobe.
     * @return the period in microseconds
     */
    public int getContinuousStrobePeriod();

	/**
	 * This method converts number of ticks on the strobe delay into time units, microseconds.
	 * @param count the number of timer ticks corresponding to the time
	 * @return the delay time in microseconds
	 */
	public double continuousStrobeCountsToMicros(int count);
	
		
	/**
	 * The ADC1000 and FPGA implementations accept this call and ignore it, and their getter always
	 * returns false.
	 */
	public void setContinuousModeType(boolean cEnable) throws IOException;
	
	public boolean getContinuousModeType() ;
	
	
	/**
	 * Both implementations shown ignore this setting, and getDelayAfterIntegration then always
	 * returns 0.
	 */
	public void setDelayAfterIntegration(int delay) throws IOException;
	
	
	public int getDelayAfterIntegration();
	
	
	/**
	 * The ADC1000 and FPGA implementations ignore this call, and getContinuousEnable returns false
	 * regardless.
	 */
	public void setContinuousEnable(boolean value) throws IOException;
	
	/**
	 * Gets the current status of the continuous strobe.  If true, the continuous strobe mode is enabled, if false it is in non-continuous mode.
	 * @return boolean that indicates whether continuous strobe mode is enabled
	 */
	public boolean getContinuousEnable();
	
}
