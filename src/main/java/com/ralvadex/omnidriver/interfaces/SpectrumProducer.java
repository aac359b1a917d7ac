/*
 * Declares a source of spectra that listeners can subscribe to and unsubscribe from. It offers
 * getSpectrum and getSpectrumRaw variants, each taking a Spectrum argument, plus counts of pixels
 * and dark pixels.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;

public abstract interface SpectrumProducer
{
  public abstract void addSpectrumListener(SpectrumListener listener);
  
  public abstract void removeSpectrumListener(SpectrumListener listener);
  
  public abstract Spectrum getSpectrum(Spectrum spectrum)
    throws IOException;
  
  public abstract Spectrum getSpectrumRaw(Spectrum spectrum)
    throws IOException;
  
  public abstract int getNumberOfPixels();
  
  public abstract int getNumberOfDarkPixels();
}
