package com.ralvadex.omnidriver.features.visnirlightsource;

import java.io.IOException;

/**
 * VIS_NIR_LightSource is used to control VIS and NIR lamp intensity by POT
 * voltage adjustments.
 */

public interface VIS_NIR_LightSource {
	/**
	 * Gets the POT values of the VIS and NIR lamps.
	 * @return array of shorts containing POT values for each lamp [0]=VIS, [1]=NIR.
	 */
	public short[] getPOTValues() throws IOException;
	
	/**
	 * Sets the POT value of VIS or NIR lamp
	 * @param lamp - 0 = VIS, 1 = NIR
	 * @param intensity - POT value in range MIN_INTENSITY to MAX_INTENSITY containing the lamp setting for the lamp specified.
	 */
	public void setPOTValue(int lamp, short intensity) throws IOException;
	
	/**
	 * Turns the NIR lamp on or off.
	 * @param on true for on and false for off.
	 */
	public void setNIRLampOn(boolean on) throws IOException;
	
	/**
	 * Reports whether the NIR lamp is on. This is the counterpart of setNIRLampOn.
	 */
	public boolean isNIRLampOn() throws IOException;
	
	/**
	 * Turns the VIS Lamp On or Off
	 * @param on the state.
	 */
	public void setVisLampOn(boolean on) throws IOException;
	
	/**
	 * Gets the VIS lamp's state
	 * @return true if the VIS lamp is on.
	 */
	public boolean isVisLampOn() throws IOException;
	
	/**
	 * sets the VIS lamp pot value.
	 * @param visintensity POT value of VIS lamp
	 */
	public void setVisLampIntensity(short visintensity) throws IOException;
	
	/**
	 * gets the VIS lamp pot value.
	 */
	public short getVisLampIntensity() throws IOException;
	
	/**
	 * sets the NIR lamp pot value.
	 * @param nirintensity POT value of NIR lamp.
	 */
	public void setNIRLampIntensity(short nirintensity) throws IOException;
	
	/**
	 * gets the NIR lamp pot value.
	 */
	public short getNIRLampIntensity() throws IOException;

	/**
	 * gets the minimum intensity allowed.
	 */
	public int getLampIntensityMinimum();

	/**
	 * gets the maximum intensity allowed.
	 */
	public int getLampIntensityMaximum();
	
	/**
	 * gets the increment allowed for intensity.
	 */
	public int getLampIntensityIncrement();
	
	/**
	 * Implementations that open their bus here need this to run before any setter. The FLAME
	 * version creates its I2C bus in this method.
	 */
	public void initialize();
}
