package com.ralvadex.omnidriver.features.stopspectrum;

import java.io.IOException;

/**
* This is the "master" interface for the StopSpectrum feature.
*/
public interface StopSpectrum
{
	/**
	 * Tells the device to end spectral acquisition.
	 */
	public abstract void stopSpectralAcquisition() throws IOException;
}
