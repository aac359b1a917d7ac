/*
 * Provides an STS channel whose wavelengths and pixel count follow the parent STS's current pixel
 * binning factor. Both getters pass getPixelBinningFactor() to the STS. updateWavelengths copies
 * the resulting list into spectrometerChannelInfo, so the stored list matches only the binning in
 * effect when it last ran.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class SpectrometerChannelSTS extends SpectrometerChannel {


    public SpectrometerChannelSTS(STS spectrometer, Coefficients coeffs, int index)
        throws IOException {
        super(spectrometer, coeffs, index);
    }


    public double []getAllWavelengths() {
        STS sts = (STS) spectrometer;
        // Each call asks the STS for a fresh array for the current binning factor, rather than
        // reading the copy stored in spectrometerChannelInfo.
        return sts.getWavelengthsForBinningFactor(sts.getPixelBinningFactor());
    }


    public int getNumberOfPixels() {
        STS sts = (STS) spectrometer;
        // The count is looked up by binning factor, so it changes whenever the STS binning
        // changes, while the wavelength list in spectrometerChannelInfo stays as it was.
        return sts.getPixelCountForBinningFactor(sts.getPixelBinningFactor());
    }


    public void updateWavelengths() {
        spectrometerChannelInfo.setChannelWavelengths(getAllWavelengths());
    }


}
