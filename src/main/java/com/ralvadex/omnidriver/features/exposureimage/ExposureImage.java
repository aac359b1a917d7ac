package com.ralvadex.omnidriver.features.exposureimage;

import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

/**
 * Interface to set up an automated sequence in which the spectrometer's
 * exposure time is set at many values in order to provide a wide-dynamic
 * range image of a scene.  
 * 
 */

public interface ExposureImage {
	
	/**
	 * Returns the spectrometer whose exposures this feature controls.
	 */
	public USBSpectrometer getSpectrometer();
	
}
