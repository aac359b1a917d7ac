package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

/**
 * <code>ExternalTriggerDelayImpl_QEPro</code> allows setting of external trigger
 * delay.
 */
public class ExternalTriggerDelayImpl_QEPro extends ExternalTriggerDelayImpl_OBP {
	
	
	
	/**
	 * Fixed limits in microseconds, returned without asking the device.
	 */
	private static final int DELAY_MAX_USEC = 1000000; 
	private static final int DELAY_MIN_USEC = 0;
	private static final int DELAY_INCREMENT_USEC = 1;
	
	/**
	 * One count per microsecond, so the conversion leaves the number unchanged.
	 */
	private static final float USEC_PER_COUNT = 1;
	
	/**
	 * The QEPro instance is the protocol provider the parent uses, so setExternalTriggerDelay
	 * sends its command through it.
	 */
	public ExternalTriggerDelayImpl_QEPro(QEPro qe, USBInterface usbInt) {
	    // protocol instance will be used directly
		super(qe, usbInt);
	}
	
	///////////////////////////////////////////////////////////////////
	// Simple Get calls
	
	/**
	 * Converts a counts value into microseconds.
	 *   The OBP protocol handles values in microseconds, however, many others use counts
	 *   so we provide conversion.
	 *   
	 * @param counts value to convert to microseconds.
	 * @return double of microseconds.
	 */
	public double triggerDelayCountsToMicroseconds(int counts) {
		// Float division returns the same value as a double, for example 1500 gives 1500.0.
		return counts / USEC_PER_COUNT;
	}
	

	/**
	 * Returns the minimum available trigger delay time, in microseconds.
	 * 
	 * @return int of minimum delay time.
	 */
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
		// One microsecond per step, so every value between 0 and 1000000 can be chosen.
		return DELAY_INCREMENT_USEC;
	}
	
	
	
    private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+ "triggerDelayCountsToMicroseconds,(I)D\n"
        + "getExternalTriggerDelayMinimum,()I\n"
        + "getExternalTriggerDelayMaximum,()I\n"
        + "getExternalTriggerDelayIncrement,()I\n";
}
