package com.ralvadex.omnidriver.spectrometer.sas;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * SASChannel class represents the channel of a spectrometer in the SAS
 * series. The SAS hardware has one channel contained within. But this class
 * follows the multiple channel scheme, where we have Spectrometer class ->
 * SpectrometerChannel class.
 * <p>
 * @see SpectrometerChannel
 * @see Spectrometer
 */

public class SASChannel extends SpectrometerChannel {
    
    /**
     * SASChannel constructor. The channel is always created as channel 0.
     *
     * @param spectrometer Spectrometer spectrometer specifier
     * @param coefficients Coefficients coefficients
     * @param channel int slot index (ignored, 0 is used)
     * @exception IOException thrown on error
     */
    public SASChannel(
        Spectrometer spectrometer,
        Coefficients coefficients,
        int channel)
        throws IOException {
        // The channel argument is ignored and 0 is always passed, so every slot offset of
        // channelIndex*4 below is meant to resolve against channel 0.
        super(spectrometer, coefficients, 0);
    }
    
    /*
     * Method to set the number of active pixels on CCD
     * for a particular spectrometer model
     *
     * Returns void
     *
     */
    protected void setPixels() {
        // Fixed at 256 active pixels and no dark pixels, so valid pixel indices run from 0 to 255.
        numberOfPixels = 256;
        numberOfDarkPixels = 0;
    }
    
    /**
     * Method to get the SAS wavelength coefficients info from the spectrometer.
     *
     * @exception IOException thrown on error
     */
    public void getCoefficientsFromSpectrometer() throws IOException {
        try {
            // Each channel owns a block of four info slots. With index 0 the intercept, first and
            // second terms sit in slots 1, 2 and 3. A null reply makes parseDouble throw
            // NullPointerException, which this catch does not handle.
            coefficients.setWlIntercept(
                Double.parseDouble(spectrometer.getInfo(1 + channelIndex*4)));
            coefficients.setWlFirst(
                Double.parseDouble(spectrometer.getInfo(2 + channelIndex*4)));
            coefficients.setWlSecond(
                Double.parseDouble(spectrometer.getInfo(3 + channelIndex*4)));
        } catch(NumberFormatException nfe) {
        	// fall back to pixel indices as wavelengths
        	coefficients.setWlIntercept(0.0);
            // All three terms are reset, including any that parsed before the failure, so the
            // coefficients are never left half read.
            coefficients.setWlFirst(1.0);
            coefficients.setWlSecond(0.0);

            logger.warning("ERROR: " + nfe.getMessage());
            logger.warning("ERROR: cannot read wavelength coefficients from spectrometer. Setting to pixel indices.");
            // These reads use fixed slots 1 to 3 without the channel offset, and an IOException
            // thrown here escapes from the catch block.
            logger.warning("Intercept was [" + spectrometer.getInfo(1) + "]");
            logger.warning("First was [" + spectrometer.getInfo(2) + "]");
            logger.warning("Second was [" + spectrometer.getInfo(3) + "]");
        }
    }

    /*
     * Method to send the SAS coefficients of this channel to the spectrometer
     *
     * Returns void
     *
     */ 
    public void setCoefficients() throws IOException {
        setWavelengthCalibration();
    }
    
    /*
     * Method to send over the SAS wavelength coefficients to the spectrometer
     *
     *
     * Returns void
     *
     */
   public void setWavelengthCalibration()  throws IOException {
	// This writes the same slots that getCoefficientsFromSpectrometer reads. Double.toString
	// output parses back with Double.parseDouble to the same value.
	spectrometer.setInfo(1 + channelIndex*4,
			     Double.toString(coefficients.getWlIntercept()));
	spectrometer.setInfo(2 + channelIndex*4,
			     Double.toString(coefficients.getWlFirst()));
	spectrometer.setInfo(3 + channelIndex*4,
			     Double.toString(coefficients.getWlSecond()));
    }
    
    /**
     * Method to get the wavelength at the end of the active array of pixels on the CCD
     * of the spectrometer.
     */
    public double getEndingWavelength() {
        // With 256 pixels this is the wavelength at pixel 255.
        return getWavelength(getNumberOfPixels() - 1);
    }

    private static String __extern__ = """
		__extern__
		<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V
		getCoefficientsFromSpectrometer,()V
		setCoefficients,()V
		setWavelengthCalibration,()V
		getEndingWavelength,()D
		""";   
}
