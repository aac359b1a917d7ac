/*
 * Extends the channel description with its module's serial number; the constructor passes the
 * other nine values unchanged to SpectrometerChannelInfo.
 */
package com.ralvadex.omnidriver.spectra;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

/**
 * The description of one Jaz channel, which also carries the serial number of its module.
 */
public class SpectrometerChannelInfoJaz extends SpectrometerChannelInfo
{
    /**
     * The SpectrometerChannelInfo copy constructor builds a base instance, so a copy made from a
     * Jaz channel does not carry this value.
     */
    protected String channelSerialNumber;

    public SpectrometerChannelInfoJaz(SpectrometerInfo spectrometerInfo, double[] channelWavelengths,
        int channelIndex, boolean channelDefault, Coefficients channelCoefficients,
        double laserWavelength, boolean interlock, int numberOfPixels, int numberOfDarkPixels,
        String channelSerialNumber)
    {
        super(spectrometerInfo, channelWavelengths, channelIndex, channelDefault,
            channelCoefficients, laserWavelength, interlock, numberOfPixels, numberOfDarkPixels);
        this.channelSerialNumber = channelSerialNumber;
    }
}
