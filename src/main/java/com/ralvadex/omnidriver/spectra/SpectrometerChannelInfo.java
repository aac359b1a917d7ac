/*
 * Holds the fixed description of one channel: its spectrometer, wavelengths, index, default flag,
 * calibration coefficients, laser wavelength, interlock flag and pixel counts. Both constructors
 * store references as given, without checks. The two setters replace the coefficients or
 * wavelength references after construction, affecting only this instance.
 */
package com.ralvadex.omnidriver.spectra;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

/**
 * The fixed description of one spectrometer channel: its spectrometer, wavelengths and
 * calibration.
 */
public class SpectrometerChannelInfo
{
    /**
     * Kept by reference, so several channels can point at one spectrometer description.
     */
    protected SpectrometerInfo spectrometerInfo;
    protected double[] channelWavelengths;
    protected int channelIndex;
    protected boolean channelDefault;
    protected Coefficients channelCoefficients;
    protected double laserWavelength;
    protected boolean interlock;
    protected int numberOfPixels;
    protected int numberOfDarkPixels;

    /**
     * Stores every argument unchanged; null arrays or coefficients are accepted.
     */
    public SpectrometerChannelInfo(SpectrometerInfo spectrometerInfo, double[] channelWavelengths,
        int channelIndex, boolean channelDefault, Coefficients channelCoefficients,
        double laserWavelength, boolean interlock, int numberOfPixels, int numberOfDarkPixels)
    {
        this.spectrometerInfo = spectrometerInfo;
        this.channelWavelengths = channelWavelengths;
        this.channelIndex = channelIndex;
        this.channelDefault = channelDefault;
        this.channelCoefficients = channelCoefficients;
        this.laserWavelength = laserWavelength;
        this.interlock = interlock;
        this.numberOfPixels = numberOfPixels;
        this.numberOfDarkPixels = numberOfDarkPixels;
    }

    /**
     * Copies the description of another channel (the arrays are shared).
     */
    public SpectrometerChannelInfo(SpectrometerChannelInfo info)
    {
        // The Coefficients object is shared as well, so changing its values through one instance
        // shows in the other; setChannelCoefficients replaces the reference in one instance only.
        this(info.spectrometerInfo, info.channelWavelengths, info.channelIndex,
            info.channelDefault, info.channelCoefficients, info.laserWavelength,
            info.interlock, info.numberOfPixels, info.numberOfDarkPixels);
    }

    public void setChannelCoefficients(Coefficients channelCoefficients)
    {
        this.channelCoefficients = channelCoefficients;
    }

    /**
     * Stores the given array itself, so later changes by the caller show here.
     */
    public void setChannelWavelengths(double[] channelWavelengths)
    {
        this.channelWavelengths = channelWavelengths;
    }
}
