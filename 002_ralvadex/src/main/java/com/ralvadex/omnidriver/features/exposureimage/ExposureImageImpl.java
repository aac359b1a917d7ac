package com.ralvadex.omnidriver.features.exposureimage;

import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

public class ExposureImageImpl implements ExposureImageGUIProvider {
	private USBSpectrometer spectrometer;
	
	/**
	 * Full classname of the GUI component.
	 */
	protected String featurePath = "exposureimage.ExposureImageControlPanel";
	
	/**
	 * Base of the classname of the GUI component.
	 */
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

	/**
	 * The spectrometer is stored as given, with no null check.
	 */
	public ExposureImageImpl(USBSpectrometer spectrometer) {
		this.spectrometer = spectrometer;
	}

	/**
	 * Returns the spectrometer with which this object was registered
	 */
	public USBSpectrometer getSpectrometer() {
		return spectrometer;
	}

	/**
	 * Get the Java GUI classname associated with this feature
	 */
	public String[] getFeatureGUIClassnames() {
		// Joins base and feature path with a dot, giving
		// com.ralvadex.omnidriver.guisupport.features.exposureimage.ExposureImageControlPanel.
		return new String[] { panelPath + "." + featurePath };
	}
}
