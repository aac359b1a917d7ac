package com.ralvadex.omnidriver.features.flgated;

import java.util.EventListener;

/**
 * Interface for notifying when gate delay has been adjusted.
 * 
 * 
 */
public interface GateDelayListener extends EventListener {

	/**
	 * Event letting any listeners know that the FPGA delay divisor value has
	 * changed to a new value.
	 * 
	 * @param value
	 *            the new divisor value
	 */
	public void gateDelayValueChanged(int value);

}
