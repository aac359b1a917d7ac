/*
 * Gives the QEPro continuous strobe a range of 50 us to 60,000,000 us in 1 us steps, at one count
 * per microsecond. Setting the delay is inherited.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

public class ContinuousStrobeImpl_QEPro extends ContinuousStrobeImpl_OBP {
	public static final int PERIOD_MINIMUM_USEC = 50;
	public static final int PERIOD_MAXIMUM_USEC = 60000000;
	public static final int PERIOD_INCREMENT_USEC = 1;
	public static final int COUNTS_PER_USEC = 1;
	

	public ContinuousStrobeImpl_QEPro(QEPro qe, USBInterface usbInt) {
		super(qe, usbInt);
	}

	public int getContinuousStrobeDelayMinimum() {
		return PERIOD_MINIMUM_USEC;
	}

	public int getContinuousStrobeDelayMaximum() {
		return PERIOD_MAXIMUM_USEC;
	}

	public int getContinuousStrobeDelayIncrement(int magnitude) {
		return PERIOD_INCREMENT_USEC;
	}
	public double continuousStrobeCountsToMicros(int counts) {
		// Dividing by 1 returns the count unchanged, so 500 counts mean 500.0 us.
		return counts / COUNTS_PER_USEC;
	}

}
