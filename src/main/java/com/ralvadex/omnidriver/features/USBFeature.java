package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.util.logging.Logger;

/**
 * Base class for features that talk to the device over USB.
 */
public abstract class USBFeature
{
	// Location of the guisupport used by this USB feature
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

	// Logging handle
	protected Logger logger = Logger.getLogger("Spectrometer");

	// USB information parameters
	protected byte[] out = null;
	protected byte[] in = null;
	protected USBInterface usb = null;

	/**
	 * USBFeature constructor.
	 */
	public USBFeature(USBInterface usbInt) {
		// These buffers are fetched once and shared with every other feature on this interface. A
		// later resize on the interface is not seen here.
		usb = usbInt;
		in = usbInt.getInputBuffer();
		out = usbInt.getOutputBuffer();
	}
}
