package com.ralvadex.omnidriver.features.uvvislightsource;

/**
 * Lamp control through four POTs: two set the lamp intensities and two switch lamp power. Setters
 * write one POT; getters read all of them.
 */
public interface UV_VIS_LightSource 
{
	//send POT values from the saved power-up state to each POT
	public void setPowerUpPOTValues() throws java.io.IOException;
	
	//set POT value
	public void setPOTValue(int pot, int value) throws java.io.IOException;

	//get values stored at each POT
	public byte[] getPOTValues() throws java.io.IOException;

	public void setLampOn(boolean on) throws java.io.IOException;

	public boolean isLampOn() throws java.io.IOException;

	public void setVisLampOn(boolean on) throws java.io.IOException;

	public boolean isVisLampOn() throws java.io.IOException;

	public void setVisLampIntensity(short intens) throws java.io.IOException;

	public short getVisLampIntensity() throws java.io.IOException;

	public void setUVLampIntensity(short intensity) throws java.io.IOException;

	public short getUVLampIntensity() throws java.io.IOException;

	/**
	 * Bounds and step for the intensity setters. Implementations clamp requests into this range.
	 */
	public int getLampIntensityMinimum();

	public int getLampIntensityMaximum();
	
	public int getLampIntensityIncrement();
}
