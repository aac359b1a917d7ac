package com.ralvadex.omnidriver.features.externaltriggerdelay;

import java.io.IOException;

/**
 * Interface for setting a trigger delay Note: This introduces a hardware
 * trigger delay between the start of sample acquisition and the actual trigger.
 * The trigger delay is in units of 1/(1 mhz).
 * 
 * 
 */

public interface ExternalTriggerDelay {

	/**
	 * Set the trigger delay to the provided value.
	 * 
	 * @param triggerDelay of delay in microseconds
	 * @throws IOException
	 */
	public void setExternalTriggerDelay(int triggerDelay) throws IOException;

	/**
	 * Get the current trigger delay value.
	 * 
	 * @return the delay in microseconds
	 */
	public Integer getExternalTriggerDelay();

	/**
	 * Returns the actual trigger delay in microseconds
	 */
	public double triggerDelayCountsToMicroseconds(int counts);

	/**
	 * Get the minimum supported Trigger Delay value
	 * 
	 * @return the minimum supported delay in microseconds
	 */
	public int getExternalTriggerDelayMinimum();

	/**
	 * Get the maximum supported Trigger Delay value
	 * 
	 * @return the maximum supported delay in microseconds
	 */
	public int getExternalTriggerDelayMaximum();

	/**
	 * Get the increment in which the Trigger Delay value can be set
	 * 
	 * @return the increment for valid delay value. i.e. if minimum is 0, maximum
	 *         is 65535 and increment is 10, then then ETD can be set to 0, 10,
	 *         20, 30, etc.
	 */
	public int getExternalTriggerDelayIncrement();
}
