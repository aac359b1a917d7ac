/*
 * Declares reads of the FPGA integration timer and base clock, a microsecond setter, and the range
 * and step that the setter accepts.
 */
package com.ralvadex.omnidriver.features.advancedintegrationclock;

import java.io.IOException;

/**
 * Integration clock settings kept in FPGA registers.
 */
public interface AdvancedIntegrationClock {

	public int getIntegrationClockTimer() throws IOException;

	public int getIntegrationTimeBaseClock() throws IOException;

	/**
	 * The shown implementation throws IllegalArgumentException when the request is above the
	 * maximum.
	 */
	public void setAdvancedIntegrationTime(long delayMicros) throws IOException, IllegalArgumentException;
	
	public long getAdvancedIntegrationTimeMinimum();

	public long getAdvancedIntegrationTimeMaximum();

	public long getAdvancedIntegrationTimeIncrement();

}
