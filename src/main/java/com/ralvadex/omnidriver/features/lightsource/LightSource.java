package com.ralvadex.omnidriver.features.lightsource;

import java.io.IOException;

/**
 *  An interface to control light sources. A light source may consist of
 *  one or several lamps, which may be controlled individually.
 *
 */
public interface LightSource {

  /**
   *  Returns the number of light source modules that are connected
   *  to this device.
   *  @return the number of light source modules
   *
   *  @throws IOException If there is a problem communicating with the device
   */
   public int getLightSourceModuleCount() throws IOException;


   /**
    * Returns the number of lamps that are present in the given light source module.
    *
    * @param idx Index of the light source module
    *
    * @return The number of lamps in this light source module
    *
    * @throws IOException If there is a problem communicating with the device
    *
    */
   public int getLightSourceCount(int idx) throws IOException;


  /**
   *  Sets the enable state of the given lamp in this module.
   *  @param idx Index of the light source module
   *  @param iLamp Index of the lamp in the module
   *  @param enable If true the lamp is enabled, otherwise it is disabled.
   *
   *  @throws IOException If there is a problem communicating with the device
   *
   */
   public void setLightSourceEnable(int idx, int iLamp, boolean enable) throws IOException;


  /**
   *  Returns the enable state of the given lamp in this module.
   *  @param idx Index of the light source module
   *  @param iLamp Index of the lamp in the module
   *  @return true if the lamp is enabled, otherwise false
   *
   *  @throws IOException If there is a problem communicating with the device
   *
   */
   public boolean getLightSourceEnable(int idx, int iLamp) throws IOException;


  /**
   *  Sets the intensity of the given lamp in this module.
   *  @param idx Index of the light source module
   *  @param iLamp Index of the lamp in the module
   *  @param intensity The intensity to set
   *
   *  @throws IOException If there is a problem communicating with the device
   *
   */
   public void setLightSourceIntensity(int idx, int iLamp, double intensity) throws IOException;


  /**
   * Returns the intensity of the given lamp in this module.
   * @param idx Index of the light source module
   * @param iLamp Index of the lamp in the module
   * @return The intensity of the lamp
   * @throws IOException If there is a problem communicating with the device
   */
  public double getLightSourceIntensity(int idx, int iLamp) throws IOException;

}
