package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

/**
 * Reads and writes the wavelength calibration of every channel of a spectrometer.
 */
public interface WavelengthCalibrationProvider
{
    /**
     * @return the coefficients read from the spectrometer, one per channel
     */
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer();

    /**
     * Writes the given coefficients, one per channel, to the spectrometer.
     */
    public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException;

    /**
     * @return the coefficients in use, one per channel
     */
    public Coefficients[] getWavelengthCalibrationCoefficients();

    /**
     * Sets the coefficients in use, one per channel, without writing them to the spectrometer.
     */
    public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients);

    /**
     * @return the wavelength of every pixel of the given channel
     */
    public double[] getWavelengths(int channelIndex);

    /**
     * Sets the wavelength of every pixel of the given channel.
     */
    public void setWavelengths(double[] wavelengths, int channelIndex);
}
