package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;
import com.ralvadex.utilities.Localization;

import java.io.IOException;

public abstract class ExternalTemperatureImpl_LS450
	extends USBFeature implements ExternalTemperatureGUIProvider {

	/**
	 * Both endpoints stay null until a subclass assigns them; a temperature read needs both.
	 */
	protected USBEndpointDescriptor dataOutEndPoint = null;
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;
	
	protected LS450_Functions ls450;
	
	/**
	 * Full classname of the GUI component.
	 */
	protected String featurePath = ".externaltemperature.ExternalTemperaturePanel";

	/**
	 * The constructor.
	 */
	public ExternalTemperatureImpl_LS450(USBInterface usbInt, LS450_Functions ls) {
		super(usbInt);
		ls450 = ls;
	}

	/**
	 * Getting the temperature value from the LS-450 device.
	 * @return the external temperature value
	 * @throws IOException if there is a problem with USB communication
	 */
	public double getExternalTemperatureCelsius() throws IOException {
		// Locks in, then out; any other code taking both buffers must use the same order to avoid
		// deadlock.
		synchronized (in) {
			synchronized (out) {
				int temp = 0;

				// Sends the one-byte command 0x20, then reads a four-byte reply.
				out[0] = (byte) 0x20;
				usb.bulkOut(dataOutEndPoint, out, 1);

				usb.bulkIn(lowSpeedInEndPoint, in, 4);
				// The reply bytes are passed from in[3] down to in[0] to form one raw count.
				temp = ByteRoutines.makeDWord(in[3], in[2], in[1], in[0]);

				// Linear calibration: info 2 is the offset, info 1 the factor per count; offset
				// 1.5, factor 0.25, count 100 gives 26.5.
				return	(Localization.parseLocalizedDouble(ls450.getLS450Info(2))
						 + temp * Localization.parseLocalizedDouble(ls450.getLS450Info(1)));
			}
		}
	}

	/**
	 * Get the Java GUI classname associated with this feature
	 */
	public String[] getFeatureGUIClassnames() {
		// featurePath starts with its own dot, so no separator is added here.
		return new String[] { panelPath	+ featurePath};
	}

	/**
	 * Returns the DataOutEndPoint, a required endpoint descriptor.
	 */
	public USBEndpointDescriptor getDataOutEndPoint() {
		return dataOutEndPoint;
	}

}
