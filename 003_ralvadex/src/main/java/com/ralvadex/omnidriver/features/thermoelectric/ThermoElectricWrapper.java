package com.ralvadex.omnidriver.features.thermoelectric;

import java.io.IOException;

/**
 * Adapter that turns the Boolean and Double results of a ThermoElectric into primitives, replacing
 * null (unknown) with fixed values.
 */
public class ThermoElectricWrapper {
	ThermoElectric wrappedThermoElectric;
	
	public ThermoElectricWrapper(ThermoElectric te) {
		// te is stored as given; with a null te every method throws NullPointerException.
		wrappedThermoElectric = te;
	}

	/**
	 * An intensity level for signalling saturation.
	 * @return the saturation intensity
	 */
	public int getSaturationIntensity()
	{
		return wrappedThermoElectric.getSaturationIntensity();
	}// end getSaturationIntensity
	
	/**
	 * What is the expected saturation intensity to use in determining if a detector is saturated? 
	 * @param saturationIntensity saturation value to expect
	 * @param key
	 * @return true whenever the saturation value was set successfully 
	 */
	public boolean setSaturationIntensity(int saturationIntensity, String key)
	{
		return wrappedThermoElectric.setSaturationIntensity(saturationIntensity, key);
	}// end setSaturationIntensity 
	
	/**
	 * Turn on the thermoelectric cooler (true/false)
	 * @param enable true->on, false->off
	 * @throws IOException fails to communicate with spectrometer
	 */
	public void setTECEnable( boolean enable )
	throws IOException
	{
		wrappedThermoElectric.setTECEnable(enable);
	}// end setTECEnable

	/**
	 * Is the thermoelectric cooler on, or off?
	 * @return true->on or false->off. false is also returned when the status is not known.
	 */
	public boolean getTECEnable()
	{
		Boolean returnValue = wrappedThermoElectric.getTECEnable();
		// An unknown status (null) becomes false, so callers cannot tell unknown from off.
		if (returnValue == null) {
			return false;
		}
		return returnValue;
	}// end getTECEnable
	
	/**
	 Turn on the fan (true/false)
	 @param enable true->on, false->off
	 @throws IOException fails to communicate with spectrometer
	 */
	public void setFanEnable( boolean enable ) throws IOException
	{
		wrappedThermoElectric.setFanEnable(enable);
	}// end setFanEnable

	/**
	 Is the fan on, or off?
	 @return true->on or false->off. false is also returned when the status is not known.
	 */
	public boolean getFanEnable()
	{
		Boolean returnValue = wrappedThermoElectric.getFanEnable(); 
		if (returnValue == null) {
			// An unknown fan state is reported as off.
			return false;
		}
		return returnValue;
	}// end getFanEnable

	/**
	 Get the temperature of the detector
	 @return degrees celsius
	 */
	public double getDetectorTemperatureCelsius()
	throws IOException
	{
		return wrappedThermoElectric.getDetectorTemperatureCelsius();
	}// end getDetectorTemperatureCelsius

	/**
	 Get the set point of the detector
	 @return degrees celsius
	 @throws IOException fails to communicate with the spectrometer
	 */
	public double getDetectorTemperatureSetPointCelsius()
	throws IOException
	{
		// Whatever the implementation returns for an unknown set point, such as NaN, passes
		// through unchanged.
		return wrappedThermoElectric.getDetectorTemperatureSetPointCelsius();
	}// end getDetectorTemperatureSetPointCelsius

	/**
	 Set the set point of the detector
	 @param tempCelsius the set point temperature of the detector
	 @throws IOException fails to communicate with spectrometer
	 */
	public void setDetectorSetPointCelsius( double tempCelsius )
	throws IOException
	{
		wrappedThermoElectric.setDetectorSetPointCelsius(tempCelsius);
	}// end setDetectorSetPointCelsius

	/**
	 Get the set point of the detector
	 @return degrees celsius, -1 if it is not known
	 */
	public double getDetectorSetPointCelsius()
	{
		Double returnValue = wrappedThermoElectric.getDetectorSetPointCelsius();
		if (returnValue == null) {
			// -1 marks an unknown set point. A real set point of -1 °C returns the same value.
			return -1;
		}
		return returnValue;
	}// end getDetectorSetPointCelsius

	/**
	 Get the minimum set point of the detector
	 @return double degrees celsius
	 */
	public double getSetPointMinimumCelsius()
	{
		return wrappedThermoElectric.getSetPointMinimumCelsius();
	}// end getSetPointMinimumCelsius

	/**
	 Get the maximum set point of the detector
	 @return double degrees celsius
	 */
	public double getSetPointMaximumCelsius()
	{
		return wrappedThermoElectric.getSetPointMaximumCelsius();
	}// end getSetPointMaximumCelsius

	/**
	 Get the minimum smallest difference in degrees between 2 set points
	 @return double degrees celsius
	 */
	public double getSetPointIncrementCelsius()
	{
		return wrappedThermoElectric.getSetPointIncrementCelsius();
	}// end getSetPointIncrementCelsius

	/**
	 Will the TEC settings be persisted?
	 @return true, whenever saving is enabled, the TEC state (set point and enable/disable) are persisted.
	 */
	public boolean isSaveTECStateEnabled()
	{
		return wrappedThermoElectric.isSaveTECStateEnabled();
	}// end isSaveTECStateEnabled

	/**
	 Save the TEC setting/persist them to the internal memory
	 @throws IOException fails to communicate with spectrometer
	 */
	public void saveTECState()
	throws IOException
	{
		// Whether anything is saved depends on the implementation; the Ventana and W1064m versions
		// do nothing.
		wrappedThermoElectric.saveTECState();
	}// end saveTECState
	
//--------------------------------------------------------------------------------------------------
//__extern__
//start of "external" list of methods and method signatures
	private static String __extern__ = "__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/features/thermoelectric/ThermoElectric;)V\n" +
	"getSaturationIntensity,()I\n" +
	"setSaturationIntensity,(ILjava/lang/String;)Z\n" +
	"setTECEnable,(Z)V\n" +
	"getTECEnable,()Z\n" +
	"setFanEnable,(Z)V\n" +
	"getFanEnable,()Z\n" +
	"getDetectorTemperatureCelsius,()D\n" +
	"getDetectorTemperatureSetPointCelsius,()D\n" +
	"setDetectorSetPointCelsius,(D)V\n" +
	"getDetectorSetPointCelsius,()D\n" +
	"getSetPointMinimumCelsius,()D\n" +
	"getSetPointMaximumCelsius,()D\n" +
	"getSetPointIncrementCelsius,()D\n" +
	"isSaveTECStateEnabled,()Z\n" +
	"saveTECState,()V\n";
//end of "external" list of methods and method signatures
//__extern__
	 	
}
