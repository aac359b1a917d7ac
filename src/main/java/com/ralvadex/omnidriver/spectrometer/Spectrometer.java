package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * A spectrometer: one or more channels that produce spectra, the acquisition settings they
 * share (integration time, strobe) and the information slots the device keeps. The models
 * fill in the limits and pixel counts when they open their device.
 */
public abstract class Spectrometer extends SpectrumProducerBase implements FeatureProvider
{
    /** Number of pixels the detector reads out, dark pixels included. */
    protected int numberOfCCDPixels;
    /** Number of optical dark pixels among them. */
    protected int numberOfDarkCCDPixels;
    /** The channels; a model creates them when it opens its device (features may replace them). */
    public SpectrometerChannel[] channels = new SpectrometerChannel[0];
    /** Index of the channel a single-channel model creates. */
    protected int channelIndex;
    protected int numChannels = 1;
    /** The integration time last set, in microseconds. */
    protected int integrationTime;
    protected int integrationTimeMinimum;
    protected int integrationTimeMaximum;
    protected int integrationTimeIncrement = 1;
    /** The integration time sent to the device is the time in microseconds divided by this. */
    protected int integrationTimeBase = 1;
    /** The count at which a pixel is saturated. */
    protected int maxIntensity;
    /** The strobe state last set, or null before any. */
    protected Boolean strobeOn;
    protected boolean stabilityScan;
    protected Configuration configuration;
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * @return the channels of this spectrometer
     */
    public SpectrometerChannel[] getChannels()
    {
        return channels;
    }

    public int getNumberOfChannels()
    {
        return channels.length;
    }

    public int getNumberOfEnabledChannels()
    {
        return getNumberOfChannels();
    }

    /**
     * @return the number of pixels read from the detector, dark pixels included
     */
    public int getNumberOfRawPixels()
    {
        return numberOfCCDPixels;
    }

    public String getName()
    {
        return getClass().getSimpleName();
    }

    public int getMaxIntensity()
    {
        return maxIntensity;
    }

    /** @return the integration time last set, in microseconds, after limits and increment */
    public int getActualIntegrationTime()
    {
        return integrationTime;
    }

    public int getIntegrationTimeMinimum()
    {
        return integrationTimeMinimum;
    }

    public int getIntegrationTimeMaximum()
    {
        return integrationTimeMaximum;
    }

    public int getIntegrationTimeIncrement()
    {
        return integrationTimeIncrement;
    }

    public int getIntegrationTimeBase()
    {
        return integrationTimeBase;
    }

    public boolean isStabilityScan()
    {
        return stabilityScan;
    }

    public boolean isNetworkSpectrometer()
    {
        return false;
    }

    /**
     * @return the bench and detector configuration; a model that sets none of its own gets the
     * plain one, read on first use from the slots it names
     */
    public Configuration getConfiguration() throws IOException
    {
        if (null == configuration)
            configuration = new Configuration(this);
        return configuration;
    }

    /**
     * Reads the calibration of every channel from the spectrometer.
     */
    public void getCoefficientsFromSpectrometer() throws IOException
    {
        for (int i = 0; i < channels.length; i++)
            if (channels[i] != null) channels[i].getCoefficientsFromSpectrometer();
    }

    /**
     * Sends the strobe delay to the continuous strobe of a spectrometer that has one.
     */
    public void setStrobeDelay(int delay) throws IOException
    {
        if (this instanceof ContinuousStrobe)
            ((ContinuousStrobe) this).setContinuousStrobeDelay(delay);
    }

    /**
     * Acquires a spectrum; the raw spectrum of a spectrometer is the one it reads.
     */
    public Spectrum getSpectrumRaw(Spectrum spectrum) throws IOException
    {
        return getSpectrum(spectrum);
    }

    /** Same as closeSpectrometer(). */
    public void close() throws IOException
    {
        closeSpectrometer();
    }

    public abstract void closeSpectrometer() throws IOException;

    public abstract String getSerialNumber() throws IOException;

    public abstract String getFirmwareVersion() throws IOException;

    /** @return the text in the given information slot of the device */
    public abstract String getInfo(int slot) throws IOException;

    /** Writes the text to the given information slot of the device. */
    public abstract void setInfo(int slot, String value) throws IOException;

    /** Sets the integration time in microseconds. */
    public abstract void setIntegrationTime(int integrationTime) throws IOException;

    public abstract void setStrobeEnable(boolean enable) throws IOException;
}
