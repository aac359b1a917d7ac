/*
 * Controls the hardware trigger delay through an FPGA register, checking the requested count
 * against 0-65535 before writing it and caching the written value for later reads. It converts
 * delay counts to microseconds at 48 counts per microsecond. It names the GUI panel class for this
 * feature by joining the inherited panelPath with featurePath.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

public class ExternalTriggerDelayImpl extends FPGAImpl implements
		ExternalTriggerDelayGUIProvider, MasterClockDivisorListener {
	// Generic Hardware Trigger Delay Vars/Constants
	private Integer triggerDelay = null;

	private final int MIN_TRIGGER_DELAY = 0;

	private final int MAX_TRIGGER_DELAY = 65535;

	private final int TRIGGER_DELAY_INCREMENT = 1;

	/**
	 * Counts per microsecond: 96 counts give 96 / 48.0 = 2.0 microseconds.
	 */
	private double countsPerMicros = 48.0;

	protected String featurePath = "externaltriggerdelay.ExternalTriggerDelayPanel";

	public ExternalTriggerDelayImpl(USBInterface usbInt) {
		super(usbInt);
	}

	public double triggerDelayCountsToMicroseconds(int counts) {
		double microseconds = counts / countsPerMicros;
		return microseconds;
	}

	////////////////////////////////////////////////////////////////////////////
	// External Trigger Delay
	public int getExternalTriggerDelayIncrement() {
		return TRIGGER_DELAY_INCREMENT;
	}

	public int getExternalTriggerDelayMaximum() {
		return MAX_TRIGGER_DELAY;
	}

	public int getExternalTriggerDelayMinimum() {
		return MIN_TRIGGER_DELAY;
	}

	/**
	 * Returns null until a value has been stored.
	 */
	public Integer getExternalTriggerDelay() {
		return triggerDelay;
	}

	public void setExternalTriggerDelay(int delay) throws IOException {
		// Out-of-range values are logged as severe and rejected with IllegalArgumentException
		// before any register write, so both the hardware and the cache stay unchanged.
		if (delay > MAX_TRIGGER_DELAY || delay < MIN_TRIGGER_DELAY) {
			logger
					.severe("Hardware trigger delay must be between "
							+ MIN_TRIGGER_DELAY + "-" + MAX_TRIGGER_DELAY);
			throw new IllegalArgumentException(
					"Hardware trigger delay must be between "
							+ MIN_TRIGGER_DELAY + "-" + MAX_TRIGGER_DELAY);
		} else {
			// FPGA register 40 holds the hardware trigger delay
			setFPGA(FPGARegisters.FPGA_HARDWARE_TRIG_DELAY, delay);
			logger.fine("Hardware trigger delay set to " + delay);
			// The cache is updated only after setFPGA returns. If that write throws IOException,
			// the previous value is kept.
			triggerDelay = new Integer(delay);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Init reads the current trigger delay from the FPGA
	private void init() throws IOException {
		int td = getFPGA(FPGARegisters.FPGA_HARDWARE_TRIG_DELAY);
		triggerDelay = new Integer(td);
	}

	//////////////////////////////////////////////////////
	// MasterClockDivisorListener
	public void masterClockChanged(long newValue) {

	}
	//////////////////////////////////////////////////////
	// FeatureGUIProvider

	public String[] getFeatureGUIClassnames() {
		// Produces one fully qualified class name of the form panelPath +
		// ".externaltriggerdelay.ExternalTriggerDelayPanel".
		String sctpanel[] = { panelPath + "." + featurePath };
		return sctpanel;
	}

	private static String __extern__ = "__extern__\n"
			+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
			+ "triggerDelayCountsToMicroseconds,(I)D\n"
			+ "getExternalTriggerDelayIncrement,()I\n"
			+ "getExternalTriggerDelayMaximum,()I\n"
			+ "getExternalTriggerDelayMinimum,()I\n"
			+ "getExternalTriggerDelay,()Ljava/lang/Integer;\n"
			+ "setExternalTriggerDelay,(I)V\n"
			+ "masterClockChanged,(J)V\n"
			+ "getFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
