package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;

/**
 * Protocol-based trigger delay for STS devices. The upper limit is lower than in the other
 * protocol classes.
 */
public class ExternalTriggerDelayImpl_STSBase extends ExternalTriggerDelayImpl_OBP{

	/**
	 * Fixed limit, never read from the device. 335500 microseconds is 0.3355 seconds.
	 */
	private static final int DELAY_MAX_USEC = 335500; 
	private static final int DELAY_MIN_USEC = 0;
	private static final int DELAY_INCREMENT_USEC = 1;
	
	private static final float USEC_PER_COUNT = 1;
	
	/**
	 * The STS device is the protocol provider, so setting the delay sends through it.
	 */
	public ExternalTriggerDelayImpl_STSBase(STSBase sts, USBInterface usbInt) {
		super(sts, usbInt);
	}
	
	/**
	 * Converts a counts value into microseconds.
	 *   The OBP protocol handles values in microseconds, however, many others use counts
	 *   so we provide conversion.
	 *   
	 * @param counts value to convert to microseconds.
	 * @return double of microseconds.
	 */
	public double triggerDelayCountsToMicroseconds(int counts) {
		// Returns the count unchanged as a double, for example 42 gives 42.0.
		return counts / USEC_PER_COUNT;
	}

    public int getExternalTriggerDelayMinimum() {
		return DELAY_MIN_USEC;
	}
	
	/**
	 * Returns the maximum available trigger delay time, in microseconds.
	 * 
	 * @return int of maximum delay time.
	 */
	public int getExternalTriggerDelayMaximum() {
		return DELAY_MAX_USEC;
	}
	
	/**
	 * Returns the number of microseconds incremented when the trigger delay is
	 * increased or decreased through the GUI.
	 * 
	 * @return int of delay increment time.
	 */
	public int getExternalTriggerDelayIncrement() {
		return DELAY_INCREMENT_USEC;
	}
	
    private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+ "triggerDelayCountsToMicroseconds,(I)D\n"
        + "getExternalTriggerDelayMinimum,()I\n"
        + "getExternalTriggerDelayMaximum,()I\n"
        + "getExternalTriggerDelayIncrement,()I\n";
}
