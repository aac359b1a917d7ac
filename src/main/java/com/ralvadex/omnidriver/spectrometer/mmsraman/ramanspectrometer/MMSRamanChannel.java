package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * The one channel of an MMS Raman spectrometer. Its spectra come from the spectrometer's
 * reconstruction, and its laser wavelength and interlock state from the spectrometer's default
 * laser.
 */
public class MMSRamanChannel extends SpectrometerChannel {

    /**
     * @param spectrometer the MMS Raman spectrometer this channel belongs to
     * @param coefficients the calibration of the channel
     * @param channelIndex the index of the channel
     * @throws IOException if the spectrometer cannot be read
     */
    public MMSRamanChannel(MMSRaman spectrometer, Coefficients coefficients, int channelIndex)
        throws IOException {
        super(spectrometer, coefficients, channelIndex);
    }
}
