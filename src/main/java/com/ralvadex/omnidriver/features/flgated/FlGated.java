package com.ralvadex.omnidriver.features.flgated;

import java.io.IOException;

/**
 * <p>
 * Interface for generating a TTL signal with frequency determined from the
 * integration time setting.</br> The signal generated in PWM with the high
 * period equal to integration time and low period equal 1/3 of period of the
 * generated signal.
 * 
 */
public interface FlGated {

	/**
	 * @return increment between succesive gate delays
	 */
	public int getGateIncrement();

	/**
	 * @return max value of gate delay the gate delay counter
	 */
	public int getGateMaximum();

	/**
	 * @return minimum value of gate delay the gate delay counter
	 */
	public int getGateMinimum();

	/**
	 * Set the gate delay value
	 */
	public void setGateFrequency(int divisor) throws IOException;

	/**
	 * Return the current delay frequncy value
	 */
	public int getGateFrequency();

	/**
	 * Registers listeners for notifications of delay divisor midification
	 */
	public void addGateDelayListener(GateDelayListener listener);

	/**
	 * Unregisters listeners for notifications of delay divisor midification
	 */
	public void removeGateDelayListener(GateDelayListener listener);
}
