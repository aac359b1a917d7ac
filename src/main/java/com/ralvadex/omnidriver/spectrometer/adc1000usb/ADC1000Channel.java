/*
 * Wraps one channel of an ADC1000-USB so it can be read as a spectrometer on its own, delegating
 * hardware access to the shared ADC1000USB object. Wavelength coefficients live in four info
 * registers per channel, which are read into and written from the inherited coefficients. The
 * channel's pixel count, and the pixel index used in the wavelength polynomial, both depend on the
 * device's rotator and deep-well state and on this channel's interpolated flag. Each spectrum read
 * locks the device so that selecting the channel on the multiplexer and reading stay together.
 */
package com.ralvadex.omnidriver.spectrometer.adc1000usb;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * A single channel of an ADC1000-USB. Wavelength coefficients are kept per
 * channel in the spectrometer's info registers; the pixel count depends on
 * whether the rotator, interpolation and deep-well mode are in use.
 * 
 */

public class ADC1000Channel extends SpectrometerChannel {

    /**
     * The same object as the inherited spectrometer, cast so ADC1000-specific calls (rotator, deep
     * well, multiplexer) can be reached.
     */
    ADC1000USB adc1000;
    
    private boolean enabled = true;
    private boolean interpolated;
    
    private boolean master=false;

    /**
     * @throws IOException
     */
    public ADC1000Channel(Spectrometer s, Coefficients coefficients,
            int channelIndex) throws IOException {
        super(s, coefficients, channelIndex);
        this.channelIndex = channelIndex;
        // The cast throws ClassCastException unless s is an ADC1000USB; it must come before
        // fixNumberOfPixels(), which reads from adc1000.
        adc1000 = (ADC1000USB)s;
        //This class is a wrapper, the detector should have already been allocated and initialized
        //by the time this gets called.
        setPixels();
        fixNumberOfPixels();
        // Channel 0 is the only one marked master.
        if(0 == channelIndex) master = true;
    }
    
    public void getCoefficientsFromSpectrometer() throws IOException {
        // Wavelength coefficients
        int registerBase = 1; 
        try {
	        // Register number is 1 + registerBase + channelIndex*4 + k, so channel 0 uses
	        // registers 2 to 5 and channel 1 uses 6 to 9.
	        coefficients.setWlIntercept(Double.parseDouble(spectrometer.getInfo(1+registerBase+channelIndex*4)));
	        coefficients.setWlFirst(Double.parseDouble(spectrometer.getInfo(2+registerBase+channelIndex*4)));
	        coefficients.setWlSecond(Double.parseDouble(spectrometer.getInfo(3+registerBase+channelIndex*4)));
	        coefficients.setWlThird(Double.parseDouble(spectrometer.getInfo(4+registerBase+channelIndex*4)));
        } catch (Exception e) {
	        // With intercept 0 and first-order term 1, every wavelength equals its pixel index,
	        // e.g. pixel 10 maps to 10.0.
	        coefficients.setWlIntercept(0);
	        coefficients.setWlFirst(1);
	        coefficients.setWlSecond(0);
	        coefficients.setWlThird(0);
	        logger.warning("ERROR: "+e.getMessage());
	        logger.warning("ERROR: cannot read wavelength coefficients from spectrometer. Setting to pixel indices.");
	        // These logging lines call getInfo again, so an IOException here escapes the method.
	        logger.warning("Intercept was ["+spectrometer.getInfo(1+registerBase+channelIndex*4)+"]");
	        logger.warning("First was ["+spectrometer.getInfo(2+registerBase+channelIndex*4)+"]");
	        logger.warning("Second was ["+spectrometer.getInfo(3+registerBase+channelIndex*4)+"]");
	        logger.warning("Third was ["+spectrometer.getInfo(4+registerBase+channelIndex*4)+"]");
        }

        // Stray light coefficient
        coefficients.setStrayLight(0);

        // Nonlinearity coefficients
        coefficients.setNlCoef0(0);
        coefficients.setNlCoef1(0);
        coefficients.setNlCoef2(0);
        coefficients.setNlCoef3(0);
        coefficients.setNlCoef4(0);
        coefficients.setNlCoef5(0);
        coefficients.setNlCoef6(0);
        coefficients.setNlCoef7(0);
        // All terms are zero, so the order of 7 still adds no correction.
        coefficients.setNlOrder(7);
   }

    /**
     * <p>Sets wavelength calibration factors.
     * 
     * @throws IOException
     */
    public void setCoefficients() throws IOException {
        setWavelengthCalibration();
    }

    /**
     * <p>Set wavelength calibration factors.
     * 
     * @throws IOException
     */
    public void setWavelengthCalibration() throws IOException {
        int registerBase = 1; 
        // Writes to the same register layout that getCoefficientsFromSpectrometer() reads, so
        // values saved here are read back into the same fields.
        spectrometer.setInfo(1+registerBase+channelIndex*4,Double.toString(coefficients.getWlIntercept()));
        spectrometer.setInfo(2+registerBase+channelIndex*4,Double.toString(coefficients.getWlFirst()));
        spectrometer.setInfo(3+registerBase+channelIndex*4,Double.toString(coefficients.getWlSecond()));
        spectrometer.setInfo(4+registerBase+channelIndex*4,Double.toString(coefficients.getWlThird()));
    }

    /**
     * <p>Does nothing; nonlinearity coefficients are not stored for this channel.
     * 
     * @throws IOException
     */
    public void setNonlinearityCoefficients() throws IOException {
    }

    /**
     * Returns the wavelength of every pixel.
     */
    public double[] getAllWavelengths() {
       
        // A new array is allocated and stored in the inherited field on every call, sized to the
        // current numberOfPixels.
        this.wavelengths = new double[numberOfPixels];

        if (!adc1000.isDeepWell()) {
        	for (int p=0; p<numberOfPixels; p++) {
        		wavelengths[p] = getWavelength(p);
        	}
        } else {
        	for (int p=0; p<numberOfPixels; p++) {
        		// The deep-well path does no bounds check on p.
        		wavelengths[p] = getDeepWellWavelength(p);
        	}
        }
        return wavelengths;
    }

    public double getWavelength(int index) {
        double pixelIndex = index;

        if (!adc1000.isDeepWell()) {
        	if (index < 0 || index >= numberOfPixels) {
        		throw new IllegalArgumentException("Pixel must betwen 0 and "+numberOfPixels);
        	}
        	// Example: with the rotator on and 2 enabled channels, index 10 is evaluated at pixel
        	// 20.
        	if (!interpolated && adc1000.isRotatorEnabled()) {
        	    // Scale the pixel index by the number of enabled channels
        	    pixelIndex *= adc1000.getNumberOfEnabledChannels();	
        	}
        	return coefficients.getWlIntercept() 
        	+ pixelIndex * coefficients.getWlFirst() 
        	+ pixelIndex * pixelIndex * coefficients.getWlSecond()
        	+ pixelIndex * pixelIndex * pixelIndex * coefficients.getWlThird();
        } else {
        	return getDeepWellWavelength(index);
        }
    }
    
    /**
     * Deep-well pixels are spaced two apart: index 10 becomes 20, and with the rotator on and 2
     * enabled channels, 40. No range check is made here.
     */
    public double getDeepWellWavelength(int index) {
    	double pixelIndex = index * 2;
        if (!interpolated && adc1000.isRotatorEnabled()) {
            // Scale the pixel index by the number of enabled channels
            pixelIndex *= adc1000.getNumberOfEnabledChannels();	
        }
        return coefficients.getWlIntercept() 
        + pixelIndex * coefficients.getWlFirst() 
        + pixelIndex * pixelIndex * coefficients.getWlSecond()
        + pixelIndex * pixelIndex * pixelIndex * coefficients.getWlThird();
    }
    
    public Spectrum getSpectrum(Spectrum filler)
    throws IOException {
        // Holding the device lock means another channel cannot switch the multiplexer between
        // selection and read.
        synchronized (adc1000) {
            // Select this channel on the multiplexer when the rotator is off
            if (!adc1000.isRotatorEnabled()) {
                // When the rotator is on, the multiplexer is not touched.
                adc1000.setChannelMux(channelIndex);
            }
            return super.getSpectrum(filler);
        }
    }

    public Spectrum getSpectrum() throws IOException {
        synchronized (adc1000) {
            // Select this channel on the multiplexer when the rotator is off
            if (!adc1000.isRotatorEnabled()) {
                adc1000.setChannelMux(channelIndex);
            }
            return super.getSpectrum(getUnfilledSpectrum());
        }
    }

    /**
     * Set number of pixels based on the interpolation, rotator and deep-well modes.
     */
    public void fixNumberOfPixels() {
    	int nP = adc1000.getNumberOfPixels();
    	int nD = adc1000.getNumberOfDarkPixels();
    	// Example: with the rotator on, 2048 device pixels and 2 enabled channels give 1024 per
    	// channel. Any combination not matched below leaves both counts as they were.
    	if (!interpolated && !adc1000.isRotatorEnabled() && !adc1000.isDeepWell()) {
    		numberOfPixels = nP;
    		numberOfDarkPixels = nD;
    	} else if (!interpolated && !adc1000.isRotatorEnabled() && adc1000.isDeepWell()) {
    		// In deep-well mode without the rotator the count is fixed at 1024 with no dark
    		// pixels, whatever the device reports.
    		numberOfPixels = 1024;
    		numberOfDarkPixels = 0;
    	} else if (!interpolated && adc1000.isRotatorEnabled() && !adc1000.isDeepWell()) {
    		// Integer division drops any remainder, and zero enabled channels would throw
    		// ArithmeticException.
    		numberOfPixels = nP / adc1000.getNumberOfEnabledChannels();
    		numberOfDarkPixels = nD / adc1000.getNumberOfEnabledChannels();
    	} else if (interpolated && adc1000.isRotatorEnabled() && !adc1000.isDeepWell()) {
        	
        }
    }

	public boolean isMaster() {
		return master;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enable) throws IOException {
		if (enable == enabled) {
			return;
		}
		// Only the flag changes; pixel counts and wavelengths are not recomputed.
		enabled = enable;
	}

	public boolean isInterpolated() {
		return interpolated;
	}

	public void setInterpolated(boolean interpolated) {
		if (interpolated == this.interpolated) {
			return;
		}
		this.interpolated = interpolated;
		// The pixel count depends on this flag, so it is recomputed whenever the flag changes.
		fixNumberOfPixels();
	}
    
	private static String __extern__=
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V\n"+
		"getCoefficientsFromSpectrometer,()V\n"+
		"setCoefficients,()V\n"+
		"setWavelengthCalibration,()V\n"+
		"setNonlinearityCoefficients,()V\n"+
		"getAllWavelengths,()[D\n"+
		"getWavelength,(I)D\n"+
		"getDeepWellWavelength,(I)D\n"+
		"getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
		"getSpectrum,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
		"fixNumberOfPixels,()V\n"+
		"isMaster,()Z\n"+
		"isEnabled,()Z\n"+
		"setEnabled,(Z)V\n"+
		"isInterpolated,()Z\n"+
		"setInterpolated,(Z)V\n";
}
