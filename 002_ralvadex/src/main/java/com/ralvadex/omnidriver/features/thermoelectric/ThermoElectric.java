package com.ralvadex.omnidriver.features.thermoelectric;

import java.io.IOException;

/**
 * Thermoelectric cooler and fan control for a detector; all temperatures are in degrees Celsius.
 */
public interface ThermoElectric
{
	void setTECEnable(boolean bOn) throws IOException;
	/**
	 * Boxed result, so null is possible; check before unboxing.
	 */
	Boolean getTECEnable();
	
	void setFanEnable(boolean bOn) throws IOException;
	Boolean getFanEnable();
	
	/** Retrieve the current temperature of the Thermoelectric Cooler. */
	double getDetectorTemperatureCelsius() throws IOException;

	/** Retrieve the preset temperature set-point Thermoelectric Cooler. */
	double getDetectorTemperatureSetPointCelsius() throws IOException;
	
	/** Set the temperature set-point of the Thermoelectric Cooler to preset value. */
	void setDetectorSetPointCelsius(double temp) throws IOException;
	/**
	 * Boxed and declared without IOException, so it gives a cached value that may be null.
	 */
	Double getDetectorSetPointCelsius();
	
	/** Get the temperature set-point minimum value. */
	double getSetPointMinimumCelsius();
	
	/** Get the temperature set-point maximum value. */
	double getSetPointMaximumCelsius();
	
	/** Get the temperature set-point increment. */
	double getSetPointIncrementCelsius();
		
	/** Report whether current TEC state is to be saved to CPLD/EEPROM  */
	boolean isSaveTECStateEnabled();
		
	/** Persist the state of the TECController to CPLD/EEPROM */
	void saveTECState() throws IOException;

}
