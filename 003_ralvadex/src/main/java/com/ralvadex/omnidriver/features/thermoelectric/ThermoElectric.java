package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperature;

import java.io.IOException;

/**
 * Controls a detector's thermoelectric cooler and its fan. It adds a set point range, a saturation
 * level and saving of that state to the plain detector temperature reading.
 */
public interface ThermoElectric extends DetectorTemperature{
	/**
	 * On some spectrometers, if this value is >0 and != the max of the 
	 * a spectrum, it indicates that saturation is occurring. Otherwise, 
	 * it should return a negative value to indicate that we should check for 
	 * saturation by checking for two values at the max.
	 *
	 * @return the intensity level (A/D counts) above which the
	 * spectrometer goes into saturation.
	 */
	public int getSaturationIntensity();
	/**
	 * Allows setting of the saturation intensity, in case it might
	 * be ambient temperature dependent
	 * @param saturationIntensity the new saturation level (A/D counts)
	 * @param key secret proprietary code
	 * @return true if the new value was accepted
	 */
	public boolean setSaturationIntensity(int saturationIntensity, String key);
	public void setTECEnable(boolean tecOn) throws IOException;
	/**
	 * This returns Boolean rather than boolean, so an implementation can report null while the
	 * state is still unknown.
	 */
	public Boolean getTECEnable();
	public void setFanEnable(boolean fanOn) throws IOException;
	public Boolean getFanEnable();
	public double getDetectorTemperatureCelsius() throws IOException;
	public double getDetectorTemperatureSetPointCelsius() throws IOException;
	public void setDetectorSetPointCelsius(double temperature) throws IOException;
	public Double getDetectorSetPointCelsius();
	/**
	 * The minimum, maximum and increment describe the set point values the implementation reports
	 * as valid.
	 */
	public double getSetPointMinimumCelsius();
	public double getSetPointMaximumCelsius();
	public double getSetPointIncrementCelsius();
	//these are a normally expected part of the functionality
	public boolean isSaveTECStateEnabled();
	public void saveTECState() throws IOException;

}
