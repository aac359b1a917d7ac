package com.ralvadex.omnidriver.features.uvvislightsource;

import java.io.IOException;

/**
 * Represents the ability to control the UV-VIS Light Source accessory.
 * 
 */
public interface UV_VIS_LightSource
{
    /**
     * Sets the value of the power-up potentiometer values.
     * 
     * Do not call this unless you are sure you want to change those values.
     * 
     * @throws java.io.IOException
     */
    public void setPowerUpPOTValues() throws IOException;
    
    /**
     * Sets the value of a potentiometer.
     * 
     * @param pot POT identifier (0-3)
     * @param value Value to set POT at
     * @throws java.io.IOException
     */
    public void setPOTValue(int pot, int value) throws IOException;
    
    /**
     * Returns current POT values. 
     * Format: [POT0]=[BYTE0], [POT1]=[BYTE1], [POT2]=[BYTE2], [POT3]=[BYTE3].
     * 
     * @return Byte array of POT values.
     * @throws java.io.IOException
     */
    public byte[] getPOTValues() throws IOException;
    
    /**
     * Sets the power to both uv and vis lamps.
     * 
     * @param lampOn <tt>true</tt> to power both uv and vis, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    public void setLampOn(boolean lampOn) throws IOException;
    
    /**
     * Gets the power state of the uv and vis lamps.
     * 
     * @return <tt>true</tt> if both uv and vis are powered, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    public boolean isLampOn() throws IOException;
    
    /**
     * Sets the power to the vis lamp.
     * 
     * @param lampOn <tt>true</tt> to power the vis lamp, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    public void setVisLampOn(boolean lampOn) throws IOException;
    
    /**
     * Gets the power state of the vis lamp.
     * 
     * @return <tt>true</tt> to if vis lamp is powered, <tt>false</tt> otherwise
     * @throws java.io.IOException
     */
    public boolean isVisLampOn() throws IOException;
    
    /**
     * Attempts to set the intensity level of the visible lamp.
     * The range of acceptable values is based on the current POT resolution.
     * Note: If an invalid (out of range) value is passed, the
     * lowest or highest POT value is used instead.
     * 
     * @param intens the intensity level of the vis led
     * @throws java.io.IOException
     */
    public void setVisLampIntensity(short intens) throws IOException;
    
    /**
     * Gets the the intensity level of the visible lamp.
     * 
     * @return the intensity of the vis led.
     * @throws java.io.IOException
     */
    public short getVisLampIntensity() throws IOException;
    
    /**
     * Attempts to set the intensity level of the ultra-violet lamp.
     * The range of acceptable values is based on the current POT resolution.
     * Note: If an invalid (out of range) value is passed, the
     * lowest or highest POT value is used instead.
     * 
     * @param intens the intensity level for the uv led
     * @throws java.io.IOException
     */
    public void setUVLampIntensity(short intens) throws IOException;
    
    /**
     * Gets the the intensity level of the ulta-violet lamp.
     * 
     * @return the intensity of the uv led.
     * @throws java.io.IOException
     */
    public short getUVLampIntensity() throws IOException;
    
    /**
     * Discovers the lowest acceptable intensity value.
     * This is based on the limits of the current POT resolution.
     * @return The lowest acceptable value.
     */
    public int getLampIntensityMinimum();
    
    /**
     * Discovers the highest acceptable intensity value.
     * This is based on the limits of the current POT resolution.
     * @return The highest acceptable value.
     */
    public int getLampIntensityMaximum();
    
    /**
     * Discovers the increment between acceptable intensity
     * values. This is based on the current POT resolution.
     * @return The increment between acceptable values.
     */
    public int getLampIntensityIncrement();
    
    /**
     * Initialize the source if necessary.
     */
    void initialize();
}
