package com.ralvadex.omnidriver.features.resolution;

import java.io.IOException;

/**
 * Pixel binning combines adjacent pixels into binned super-pixels.
 * 
 * <p>See the OmniDriver Programmer's Guide for more information.</p>
 * 
 * <p>If using OmniDriver.dll to access this feature from Visual Basic, see 
 * establishedUSBPaths in the OmniDriver Programmer's Guide for a description of
 * the USB path name string format and example code that uses this feature.</p>
 * 
 **/
public interface PixelBinning {

	/**
	 * Get the current pixel binning factor. A binning factor
	 * of ZERO implies that no pixel binning is enabled - a
	 * binning factor of 1 implies two pixels are combined - a
	 * binning factor of 2 implies four pixels are combined,
	 * and so on. The size of a binned super-pixel is 2^binning factor.
	 * @return the current binning factor
	 * @see #setPixelBinningFactor(int)
	 * @see #getMaximumBinningFactor()
	 * @see #getMinimumBinningFactor()
	 */
	public int getPixelBinningFactor();
	
	/**
	 * Get the maximum binning factor.
	 * @return the maximum binning factor
	 * @see #getPixelBinningFactor()
	 * @see #getMinimumBinningFactor()
	 * @see #getPixelBinningFactor()
	 */
	public int getMaximumBinningFactor();
	
	/**
	 * Retrieves the minimum binning factor.
	 * @return the minimum binning factor
	 * @see #getPixelBinningFactor()
	 * @see #getPixelBinningFactor()
	 * @see #getMaximumBinningFactor()
	 */
	public int getMinimumBinningFactor();
	
	/**
	 * Set the current pixel binning factor.
	 * A binning factor
	 * of ZERO implies that no pixel binning is enabled - a
	 * binning factor of 1 implies two pixels are combined - a
	 * binning factor of 2 implies four pixels are combined,
	 * and so on. The size of a binned super-pixel is 2^binning factor.
	 * @param requestedBinningFactor the binning factor to apply to all spectra
	 * @throws IOException failed to set the binning factor
	 * @see #getPixelBinningFactor()
	 * @see #getMaximumBinningFactor()
	 * @see #getMinimumBinningFactor()
	 * @see #getPixelBinningFactor()
	 */
	public void setPixelBinningFactor(int requestedBinningFactor) throws IOException;
	
	/**
	 * Retrieve the pixel count given a binning factor.
	 * <UL>
	 * <LI>a binning factor of 0 corresponds to 1024 pixels</LI>
	 * <LI>a binning factor of 1 corresponds to 512 pixels</LI>
	 * <LI>a binning factor of 2 corresponds to 256 pixels</LI>
	 * <LI>a binning factor of 3 corresponds to 128 pixels</LI>
	 * <LI>a binning factor of 4 corresponds to 64 pixels</LI>
	 * <LI>a binning factor of 5 corresponds to 32 pixels</LI>
	 * </UL>
	 * @param binningFactor
	 * @return the number of pixels
	 * @see #getPixelBinningFactor()
	 */
	public int getPixelCountForBinningFactor(int binningFactor);

	/**
	 * Retrieve the wavelength array given a binning factor.
	 * <UL>
	 * <LI>a binning factor of 0 corresponds to 1024 pixels</LI>
	 * <LI>a binning factor of 1 corresponds to 512 pixels</LI>
	 * <LI>a binning factor of 2 corresponds to 256 pixels</LI>
	 * <LI>a binning factor of 3 corresponds to 128 pixels</LI>
	 * <LI>a binning factor of 4 corresponds to 64 pixels</LI>
	 * <LI>a binning factor of 5 corresponds to 32 pixels</LI>
	 * </UL>
	 * @param binningFactor
	 * @return the wavelength array
	 * @see #getPixelBinningFactor()
	 */
	public double [] getWavelengthsForBinningFactor(int binningFactor);
	

}
