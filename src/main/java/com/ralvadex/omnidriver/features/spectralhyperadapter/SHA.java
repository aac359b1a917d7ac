package com.ralvadex.omnidriver.features.spectralhyperadapter;

import com.ralvadex.omnidriver.spectrometer.sha.SHAChannel;

import java.io.File;
import java.io.IOException;

/**
 * Controls a spectral hyper adapter: its DAC voltage, its EEPROM, and the length and phase
 * coefficients of the channel passed to initSHA. In SHAImpl the calibration and coefficient
 * methods work on that channel, so initSHA must be called first. The calibration file holds three
 * lines: length intercept, first and second coefficient.
 */
public interface SHA {
	
	/**
	*	This method returns true if spectral hyper adapter is connected to the
	*   spectrometer and false otherwise
	**/
	boolean isHyperAdapterPresent() throws IOException;
	
	/**
	 * @param shaChannel channel whose coefficients and voltage steps are used
	 */
	void initSHA(SHAChannel shaChannel);
	
	/**
	 * @param voltage to set for the SHA
	 * @return a status code for success or failure of the set operation. 
	 */
	int setHyperAdapterDAC(double voltage);
	
	/*
	* This method is used to read data from the SHA's EEPROM
	* @param data - data to be read from EEPROM
	* @param start - location to start reading data
	* @param length - number of bytes to read starting from start
	*/
	public int readHyperAdapterEEPROM(byte[] data, int start, int length);
	 
	/*
	* This method is used to write data to the SHA's EEPROM
	* @param data - data to be writen to EEPROM
	* @param - start - location to start writing data
	* @param length - number of bytes to write starting from start
	*/
	public int writeHyperAdapterEEPROM(byte[] data, int start, int length);

	/*
	*	This method is used to read the length coefficients of the spectral
	*	hyper adapter from the given file
	*/
	public void getCalibrationData(File fileName);

	/*
	*	This method is used to write the length coefficients of the spectral
	*	hyper adapter to the given file
	*/
	public void setCalibrationData(File fileName);

	/*
	*	This method is used to run calibration checking procedure at various DAC voltages on 
	*	given channel and evalute correponding phase and length coefficients.
	*/
	public void calibrate();

	/*
	*	This method is used to restore the default length coefficients and
	*	save them for the channel
	*/
	public void restoreCalibration();

	/*
	*	This method is used to get time for calibration checking procedure
	*/
	public double getCalibrationTime();

	/**
	 * @return the SHA channel set by initSHA.
	 */
	public SHAChannel getSHAChannel();

}
