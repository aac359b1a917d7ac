/*
 * Supplies the STS spectrometer's continuous strobe settings on top of the OBP implementation: it
 * passes the spectrometer and USB interface to the parent, reports fixed delay bounds and a
 * one-count-per-microsecond conversion, and leaves period access unsupported.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;

import java.io.IOException;

public class ContinuousStrobeImpl_STS extends ContinuousStrobeImpl_OBP {
	
	/**
	 * These bounds are only reported to callers; setContinuousStrobeDelay does not enforce them.
	 */
	public static final int PERIOD_MINIMUM_USEC = 50;
	public static final int PERIOD_MAXIMUM_USEC = 5000000;
	public static final int PERIOD_INCREMENT_USEC = 1;
	public static final int COUNTS_PER_USEC = 1;
	
	public ContinuousStrobeImpl_STS(STS sts, USBInterface usbInt) {
		super(sts, usbInt);
	}
	

	public int getContinuousStrobeDelayMinimum() {
		return PERIOD_MINIMUM_USEC;
	}
	
	public int getContinuousStrobeDelayMaximum() {
		return PERIOD_MAXIMUM_USEC;
	}
	
	/**
	 * The magnitude argument is ignored, so the step is one microsecond at any delay.
	 */
	public int getContinuousStrobeDelayIncrement(int magnitude) {
		return PERIOD_INCREMENT_USEC;
	}
	
	public double continuousStrobeCountsToMicros(int val) {
		// Integer division by 1, so the value comes back unchanged as a double.
		return val / COUNTS_PER_USEC;
	}

	/**
	 * Fails with an unchecked UnsupportedOperationException rather than an IOException, so callers
	 * catching only IOException will not handle it.
	 */
	public void setContinuousStrobePeriod(int duration) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getContinuousStrobePeriod() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
