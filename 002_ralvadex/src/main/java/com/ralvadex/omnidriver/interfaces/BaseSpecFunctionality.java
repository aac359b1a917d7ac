/*
 * Declares what a spectrometer driver must provide: opening a device by index or taking the next
 * unclaimed one, reading identity strings, firmware details, coefficients and configuration,
 * setting acquisition parameters such as integration time, strobe, stability scan and power, and
 * acquiring spectra. Most operations that reach the device declare IOException, so callers must
 * handle communication failures. Coefficients and configuration have both getters and setters, and
 * the configuration can also be written to a File.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.File;
import java.io.IOException;

/**
 * Base spectrometer functionality.
 */

public interface BaseSpecFunctionality
{
    public  int getActualIntegrationTime();

    public  SpectrometerChannel[] getChannels();

    public  String getClassName();

    public  int getDeviceIndex();

    abstract public boolean isStabilityScan();

    public  Spectrum getSpectrum(Spectrum oldSpectrum) throws IOException;

    public  String getFirmwareVersion() throws IOException;

    public  int getFirmwareVersionNumber();

    /**
     * Reads a string by integer index. setInfo takes the same kind of index plus a value, and both
     * may throw IOException.
     */
    public  String getInfo(int index) throws IOException;

    public  int getIntegrationTimeBase();

    public  int getIntegrationTimeIncrement();

    public  int getIntegrationTimeMaximum();

    public  int getIntegrationTimeMinimum();

    public  int getMaxIntensity();

    public  String getName();

    public  String getSerialNumber() throws IOException;

    public  void initialize() throws IOException;

    public  void openNextUnclaimed() throws IOException;

    public  void openSpectrometer(int index) throws IOException;

    public  void getCoefficientsFromSpectrometer() throws IOException;

    public  void getConfigurationFromSpectrometer() throws IOException;

    public  void setStabilityScan(boolean isStable);

    public  void setInfo(int index, String value) throws IOException;

    /**
     * Takes microseconds, the same unit as setStrobeDelay. The minimum, maximum, base and
     * increment getters above return int values alongside it.
     */
    public  void setIntegrationTime(int microSeconds) throws IOException;

    public  void setPowerState(boolean on) throws IOException;

    public  void setStrobeEnable(boolean enable) throws IOException;

    public  void setStrobeDelay(int microSeconds) throws IOException;

    public  void setCoefficients() throws IOException;

    public  void writeConfigurationToFile(File iniFile) throws IOException;

    public  void setConfiguration() throws IOException;

    public  boolean isStrobeDelayEnabled();

    public void closeSpectrometer() throws IOException;
}
