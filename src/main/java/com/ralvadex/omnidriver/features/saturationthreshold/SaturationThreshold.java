package com.ralvadex.omnidriver.features.saturationthreshold;

/**
 * The SaturationThreshold interface specifies the method signatures for setting 
 * and getting the saturation threshold for a spectrometer.
 * 
 * <p>The saturation threshold is a spectral intensity level setting that is an integer value.</p>
 * 
 * <p>See the OmniDriver Programmer's Guide for more 
 * information.</p>
 * 
 * <p>If using OmniDriver.dll to access this feature from Visual Basic, see 
 * establishedUSBPaths in the OmniDriver Programmer's Guide for a description of
 * the USB path name string format and example code that uses this feature.</p>
 * 
 **/
public interface SaturationThreshold {
		
	/**
	 * Retrieve the saturation threshold which is read from the spectrometer.
	 * If no valid threshold can be read from the spectrometer, the
	 * spectrometer's maximum intensity is returned instead.
	 * @return The saturation threshold level
	 * @see #setSaturationThreshold(int, String)
	 */
	public int getSaturationThreshold();
		
	/**
	 * Store the new saturation threshold in the EEPROM of the spectrometer. The passcode
	 * must be provided to unlock the memory for writing; if it does not match, nothing
	 * is changed. The threshold value itself is not checked by this method.
	 * If writing to the spectrometer fails, the error is ignored and the new value is
	 * only kept by this object.
	 * @param newSaturationThreshold The intensity value to store in the spectrometer
	 * @param threshold The passcode for writing to the spectrometer's memory
	 * @see #getSaturationThreshold()
	 */
	public void setSaturationThreshold(int newSaturationThreshold, String threshold);
}
