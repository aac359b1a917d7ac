package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Provides all operations for a light source feature.  This base, abstract class
 * does not implement all provider methods.  The getters and setters of the
 * LightSourceProvider interface have device-dependent implementation, while the
 * getFeatureGUIClassnames() is device-independent.  The current implementation
 * provides a default featurePath in the protected field featurePath.  A subclass
 * may redefine featurePath or directly redefine getFeatureGUIClassnames(). 
 */

public abstract class LightSourceImpl 
  extends USBFeature
  implements LightSourceGUIProvider
{

  /**
   * Appended to panelPath to form the GUI class name; a subclass may replace it to point at
   * another panel.
   */
  protected String featurePath = "lightsource.LightSourcePanel";

  public LightSourceImpl(USBInterface usbInt)
  {
    super(usbInt);
  }

  public abstract int getLightSourceModuleCount()
    throws java.io.IOException;

  public abstract int getLightSourceCount(int moduleIndex)
    throws java.io.IOException;

  //////////////////////////////////////////////////
  // Set methods
  //////////////////////////////////////////////////

  public abstract void setLightSourceEnable(
      int moduleIndex, int lampIndex, boolean state)
    throws java.io.IOException;

  //////////////////////////////////////////////////
  // Get methods
  //////////////////////////////////////////////////

  public abstract boolean getLightSourceEnable(int moduleIndex, int lampIndex)
    throws java.io.IOException;

  //////////////////////////////////////////////////
  // Set/Get methods
  //////////////////////////////////////////////////

  public abstract void setLightSourceIntensity(
      int moduleIndex, int lampIndex, double stepCount)
    throws java.io.IOException;

  public abstract double getLightSourceIntensity(int moduleIndex, int lampIndex)
    throws java.io.IOException;

  //////////////////////////////////////////////////
  // GUI methods
  //////////////////////////////////////////////////

  public String[] getFeatureGUIClassnames()
  {
    // Always exactly one entry, e.g. panelPath + ".lightsource.LightSourcePanel" with the default
    // featurePath.
    return new String[] { panelPath + "." + featurePath };
  }

}
