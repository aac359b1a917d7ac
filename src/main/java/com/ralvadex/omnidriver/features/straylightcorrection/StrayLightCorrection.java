package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

/**
 * The common interface for stray light correction.
 */
public interface StrayLightCorrection 
{
	
	/** Request coefficients from spectrometer if any are present. 
	 *  Populate and return the coefficients from the spectrometer, or
	 *  uses current values set if spectrometer does not report any.  
	 *  No validity checking is done.
	 */
	public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer();
	/** Send coefficients to spectrometer */
	public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c) throws IOException;  
	/** Set coefficients in the feature according to app supplied values */
	public void setStrayLightCorrectionCoefficient(Coefficients[] c);
	/** get coefficients currently held by feature */
	public Coefficients[] getStrayLightCorrectionCoefficient();


	
	/** Get the stray light value for a channel. */
	public double getStrayLight(int channel);

	/**
	 * Sets the stray light value for one channel.
	 */
	public void setStrayLight(double sl, int channel);
}
