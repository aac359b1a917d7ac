/*
 * Reports one module with one lamp when a laser answers a status query at construction, and no
 * light sources otherwise.
 */
package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;

import java.io.IOException;

public class LightSourceImpl_Ventana
  extends LightSourceImpl_OBP
{

  private final boolean laserFound;

  public LightSourceImpl_Ventana(Ventana ventana, USBInterface usbInt)
  {
    super(ventana, usbInt);

    // Probes once, after super has stored the protocol provider that getLightSourceEnable needs;
    // the result never changes afterwards.
    laserFound = probeLaser();
  }

  public int getLightSourceModuleCount()
    throws IOException
  {
    return ( isLaserFound() ) ? 1 : 0; 
  }

  public int getLightSourceCount(int moduleIndex)
    throws IOException
  {
    // Only module 0 has a lamp; for example, moduleIndex 1 returns 0.
    return ( ! isLaserFound() || 0 != moduleIndex ) ? 0 : 1;
  }

  protected final boolean isLaserFound() { return laserFound; }

  // The laser is present if its enable state can be queried
  protected final boolean probeLaser()
  {
    try {
      getLightSourceEnable(0, 0);
      return true;
    } catch (IOException ioe) {
      return false; 
    }
  }

}
