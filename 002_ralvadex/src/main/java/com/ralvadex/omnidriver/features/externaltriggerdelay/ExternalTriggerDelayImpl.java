package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class ExternalTriggerDelayImpl extends FPGAImpl implements
		ExternalTriggerDelayGUIProvider, MasterClockDivisorListener {

	/**
	 * Cached value of trigger delay
	 */
	private Integer triggerDelay = null;

	private final int MIN_TRIGGER_DELAY = 0;
	private final int MAX_TRIGGER_DELAY = 65535;
	private final int TRIGGER_DELAY_INCREMENT = 1;

	private double countsPerMicros = 48.0;

	/**
	 * Full classname of the GUI component.
	 */
	protected String featurePath = "externaltriggerdelay.ExternalTriggerDelayPanel";

	public ExternalTriggerDelayImpl(USBInterface usbInt) {
		super(usbInt);
	}

	/**
	 * Returns the actual trigger delay in microseconds
	 */
	public double triggerDelayCountsToMicroseconds(int counts) {
		// At 48 counts per microsecond, 96 counts give 2.0 microseconds.
		return ((double) counts) / countsPerMicros;
	}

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
	 * Returns the cached value, null until a set or init succeeds; the device is not queried here.
	 */
	public Integer getExternalTriggerDelay() {
		return triggerDelay;
	}

	/**
	 * Set the trigger delay.
	 * 
	 * @param value
	 *            the delay value to be set.
	 * @throws IOException
	 */
	public void setExternalTriggerDelay(int value) throws IOException {
		// The range is checked before any write, so out-of-range values reach neither the device
		// nor the cache.
		if ((value > MAX_TRIGGER_DELAY) || (value < MIN_TRIGGER_DELAY)) {
			logger
					.severe("Hardware trigger delay must be between "
							+ MIN_TRIGGER_DELAY + "-" + MAX_TRIGGER_DELAY);
			throw new IllegalArgumentException(
					"Hardware trigger delay must be between "
							+ MIN_TRIGGER_DELAY + "-" + MAX_TRIGGER_DELAY);
		} else {
			// The cache is updated only after setFPGA returns without throwing.
			setFPGA((byte) 0x28, value);
			logger.fine("Hardware trigger delay set to " + value);
			triggerDelay = new Integer(value);
		}
	}

	/**
	 * Initializes the object from info that is fetched from the device.
	 */
	private void init() throws IOException {
		// Reads back register 0x28, the one setExternalTriggerDelay writes, to seed the cache.
		int td = getFPGA((byte) 0x28);
		triggerDelay = new Integer(td);
	}

	/**
	 * Master clock changes are ignored.
	 */
	public void masterClockChanged(long newValue) {
	}

	/**
	 * Get the Java GUI panel associated with this feature
	 */
	public String[] getFeatureGUIClassnames() {
		// Joins base and feature path with a dot separator.
		return new String[] { panelPath + "." + featurePath };
	}
}
