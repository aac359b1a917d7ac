package com.ralvadex.omnidriver.features.exposureimage;

import com.ralvadex.omnidriver.spectra.SpectrometerExposure;

import java.util.EventListener;

/**
 * An ExposureListener listens to notifications sent from the ExposureImage
 * feature while it is active.  ExposureListener is implemented by objects that 
 * want to know when a new exposure is generated.
 * 
 * 
 * @see ExposureImage
 */

public interface ExposureListener extends EventListener {
	
	/**
	 * Event letting any listeners know that a new spectrometer exposure
	 * was taken.
	 * 
	 * @param e the SpectrometerExposure that was taken
	 */
	public void newSpectrometerExposure(SpectrometerExposure e);

}
