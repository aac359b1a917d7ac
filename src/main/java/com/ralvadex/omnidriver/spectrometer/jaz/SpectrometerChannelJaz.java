package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.spectra.SpectrometerChannelInfoJaz;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
* Spectrometer channel for the Jaz.
* Uses SpectrometerChannelInfoJaz instead of SpectrometerChannelInfo, as it also carries the serial number of the specific board.
 */
public class SpectrometerChannelJaz extends SpectrometerChannel {

    /** Serial number of this spectrometer channel.  */
    protected String serialNumber       = "";

    /**
     * Subclass fields are set only after super returns. While the superclass constructor runs,
     * serialNumber is still null.
     */
    public SpectrometerChannelJaz( Spectrometer spectrometer, Coefficients coefficients, String serialNumber, int index ) throws IOException {
        super( spectrometer, coefficients, index);//call Superclass constructor
        this.serialNumber = serialNumber;
    }

    /**
     * Each call rebuilds the wavelength array from the current coefficients and replaces the
     * channel info. The Jaz info also records this channel's serial number.
     */
    public void generateMetadata(SpectrometerInfo sb, int index) {
        wavelengths = getAllWavelengths();
        spectrometerChannelInfo = new SpectrometerChannelInfoJaz(sb, wavelengths, index, false, getCoefficients(), getLaserWavelength(), isInterlock(), numberOfPixels, numberOfDarkPixels, serialNumber);
    }

    /**
     * Method to get serial number of this spectrometer channel.
     *
     * @return  Serial number of this spectrometer channel.
     */
    public String getChannelSerialNumber() {
        return serialNumber;
    }
}
