package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import java.io.IOException;

/**
 * Retreive and set irradiance calibration constants to, and from the EEPROM memory.
 * 
 */
public interface IrradianceCalibrationFactor
{
	/**
	 * Gets the irradiance calibration constants for a given slot
	 * @param address slot number that contains the constants
	 * @return irradiance calibration constants for the requested address
	 * @throws IOException If the read fails or doesn't complete
	 */
	double[] getIrradianceCalibrationFactors(byte address) 
		throws IOException;
	
	/**
	 * Sets the irradiance calibration constants to a given slot in the EEPROM memory
	 * @param address slot number to write to
	 * @param data 60 Double values representing the irradiance calibration constants
	 * @throws IOException If the write fails or doesn't complete.
	 */
	void setIrradianceCalibrationFactors(byte address, double[] data) 
		throws IOException;
}
