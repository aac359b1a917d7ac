/*
 * Declares a feature that keeps a list of bad pixel indexes, copies it to and from the
 * spectrometer, and patches those pixels in a spectrum.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;

public interface BadPixelRemoval
{
	public int[] getBadPixels() throws IOException;
	public void  setBadPixels(int[] pixels) throws IOException;
	public Spectrum removeBadPixels(Spectrum spectrum) throws IOException;
	public int getNumberOfBadPixels();
	public int getMaximumBadPixels();
	public int[] getAllPixels();
	public void  setBadPixelsToSpectrometer() throws IOException;
	public int[] getBadPixelsFromSpectrometer() throws IOException;
}
