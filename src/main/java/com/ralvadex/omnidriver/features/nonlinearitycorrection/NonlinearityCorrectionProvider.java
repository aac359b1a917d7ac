package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.spectrometer.Coefficients;

import java.io.IOException;

/**
 * The instance of the NonlinearityCorrectionProvider interface provides a means to read and
 * write the nonlinearity coefficients associated with this spectrometer.
 */
public interface NonlinearityCorrectionProvider {
    
    /**
     * Save the given nonlinearity coefficients into the EEPROM of the spectrometer
     * @param c the nonlinearity coefficients to write to the spectrometer.
     * @throws IOException if an IO or USB error occurs.
     */
    public void writeNonlinearityCoefficientsToSpectrometer( Coefficients[] c ) throws IOException;
    
    /**
     * Have the spectrometer read the nonlinearity coefficients from its EEPROM
     */
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer();
    
    /**
     * Sets the nonlinearity coefficients for all channels.
     *
     * @param c the nonlinearity coefficients to set.
     */
    public void setNonlinearityCoefficients(Coefficients[] c);
    
    /**
     * Get the nonlinearity coefficients of the spectrometer that
     * are currently being applied
     *
     * @return the nonlinearity coefficients currently being applied
     */
    public Coefficients[] getNonlinearityCoefficients();
    
    /**
     * Gets the nonlinearity coefficients for a given channel.
     *
     * @param channelIndex the channel whose coefficients will be returned.
     * @return the nonlinearity coefficients of the channel.
     */
    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex);
    
    /**
     * Sets the nonlinearity coefficients for a given channel.
     *
     * @param nl the nonlinearity coefficients to set.
     * @param channelIndex the channel for which coefficients will be set.
     */
    public void setNonlinearityCoefficientsSingleChannel(double[] nl, int channelIndex);
}
