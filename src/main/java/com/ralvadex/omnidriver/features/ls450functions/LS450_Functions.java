package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.plugin.LS450Coefficients;

import java.io.IOException;

/**
 * This interface provides methods for retrieving from and writing to the 
 * LS-450 controller board EEPROM.
 * This interface is useful for spectrometers when a controller can be 
 * attached to an LS-450 control board.
 * 
 */
public interface LS450_Functions
{

	/**
	 * Sets a pulsed mode for the LED on the LS-450 controller board.
	 * @param ledSetting Enable or disable a pulsed mode for the LED.
	 * @throws IOException If the operation fails or doesn't complete.
	 */
	void setLEDMode(boolean ledSetting) throws IOException;
	
	
	/**
	 * 
	 * @return LS450Coefficients
	 */
	LS450Coefficients getLS450Coefficients();
	
	
	/**
	 * 
	 * @param LS450Coefficients specific LS450 Coefficients as parameters
	 */
	void setLS450Coefficients(LS450Coefficients LS450Coefficients);
	

	/**
	 * Reads a device information string from the EEPROM on an 
	 * LS450 controller board.
	 * @param address Slot number on the EEPROM.
	 * @return A string retrieved from the LS-450 board EEPROM.
	 * @throws IOException  If the operation fails or doesn't complete.
	 */
	String getLS450Info(int address) throws IOException;

	
	/**
	 * Writes a device information string to the EEPROM on an LS450
	 * controller board.
	 * @param address Slot number to write to on the EEPROM.
	 * @param info String to write to the EEPROM.
	 * @throws IOException  If the operation fails or doesn't complete.
	 */
	void setLS450Info(int address, String info) throws IOException;
	
	
	/**
	 * Writes all calibration information strings to the EEPROM on an LS450
	 * controller board.
	 * @param coef  coefficient for the temperature and O2 calibration
	 * @throws IOException  If the operation fails or doesn't complete.
	 */
	void setAllLS450Info(LS450Coefficients coef) throws IOException;
	

	/**
	 * Reads all calibration information strings from the EEPROM on an LS450
	 * controller board.
	 * @return coefficient for the temperature and O2 calibration
	 * @throws IOException  If the operation fails or doesn't complete.
	 */
	LS450Coefficients getAllLS450Info() throws IOException;
	

	/**
	 * Tells the LS450 controller board to load its information from the
	 * EEPROM.
	 * @throws IOException  If the operation fails or doesn't complete.
	 */
	void loadInfo() throws IOException;
	

	
	/**
	 * Save the temperature and O2 calibration information to the EEPROM on an 
	 * LS450  board. 
	 * This EEPROM write can take a while to complete. 
	 * @throws IOException  If the operation fails or doesn't complete.
	 */
	void saveInfo() throws IOException;

	
	/**
	 * Loads coefficients values from the LS450 EEPROM. This method must be 
	 * called if any values in the EEPROM have changed, to make sure that the 
	 * method <CODE>getLS450Coefficients</CODE> will return up to date values.
	 * @throws IOException If the operation fails or doesn't complete.
	 */
	void loadLS450CoefficientsFromEEPROM() throws IOException;
	
	
	/**
	 * Returns an array of double values which represent the coefficients of the polynomial that
	 * is used in the conversion from wanted dissolved oxygen value to to 
	 * Dissolved Oxygen (DO) Device with calibration factors (k, k1, k2, k3).
	 * @return An array of doubles.
	 */
	double[] getO2ProbeCalibrationCoefficients();
	
	
	/**
	 * Sets the LS450Coefficients to be used in the conversion from wanted 
	 * dissolved oxygen value to to Dissolved Oxygen (DO) Device with
	 * calibration factors (k, k1, k2, k3).
	 * @param coefficients An array of double values which represent the coefficients 
	 * of the polynomial.
	 */
	void setO2ProbeCalibrationCoefficients(double[] coefficients);
}
