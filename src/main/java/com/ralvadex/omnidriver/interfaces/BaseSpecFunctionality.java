/*
 * Declares the operations a spectrometer driver offers: opening a device by index or the next
 * unclaimed one, and closing it. It also covers reading spectra and the firmware, serial and name
 * details, and reading integration-time base, increment and limits and setting the time. The
 * remaining operations are info slots, stability scan, strobe and power control, calibration
 * coefficients, writing configuration to a file, and raw reads and writes on numbered USB
 * endpoints.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.File;
import java.io.IOException;

/**
 * Opening, closing, acquiring, the firmware, info and serial queries, and every setter except
 * setStabilityScan declare IOException. The integration-time getters, the name and device index,
 * the numeric firmware version and the flag getters do not, so their implementations cannot report
 * checked I/O failures.
 */
public interface BaseSpecFunctionality
{
  public abstract void closeSpectrometer()
    throws IOException;
  
  public abstract int getActualIntegrationTime();
  
  public abstract SpectrometerChannel[] getChannels();
  
  public abstract String getClassName();
  
  public abstract int getDeviceIndex();
  
  public abstract boolean isStabilityScan();
  
  public abstract Spectrum getSpectrum(Spectrum spectrum)
    throws IOException;
  
  public abstract String getFirmwareVersion()
    throws IOException;
  
  public abstract int getFirmwareVersionNumber();
  
  public abstract String getInfo(int slot)
    throws IOException;
  
  public abstract int getIntegrationTimeBase();
  
  public abstract int getIntegrationTimeIncrement();
  
  public abstract int getIntegrationTimeMaximum();
  
  public abstract int getIntegrationTimeMinimum();
  
  public abstract int getMaxIntensity();
  
  public abstract String getName();
  
  public abstract String getSerialNumber()
    throws IOException;
  
  public abstract void initialize()
    throws IOException;
  
  public abstract void openNextUnclaimed()
    throws IOException;
  
  public abstract void openSpectrometer(int index)
    throws IOException;
  
  public abstract void getCoefficientsFromSpectrometer()
    throws IOException;
  
  public abstract void setStabilityScan(boolean stabilityScan);
  
  public abstract void setInfo(int slot, String value)
    throws IOException;
  
  public abstract void setIntegrationTime(int integrationTime)
    throws IOException;
  
  public abstract void setPowerState(boolean on)
    throws IOException;
  
  public abstract void setStrobeEnable(boolean enable)
    throws IOException;
  
  public abstract void setStrobeDelay(int delay)
    throws IOException;
  
  public abstract void setCoefficients()
    throws IOException;
  
  public abstract void writeConfigurationToFile(File file)
    throws IOException;
  
  public abstract boolean isStrobeDelayEnabled();
  
  public abstract byte[] readRawUSB(int endpoint, int numberOfBytes)
    throws IOException;
  
  public abstract int writeRawUSB(int endpoint, byte[] data, int numberOfBytes)
    throws IOException;
}
