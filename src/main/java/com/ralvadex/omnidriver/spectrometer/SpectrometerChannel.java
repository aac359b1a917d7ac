package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.SpectrometerChannelInfo;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpectrometerChannel extends SpectrumHandler 
        implements SpectrumProducer {

    public SpectrometerChannel(Spectrometer spectrometer,
        Coefficients coefficients,
        int ch) throws IOException {
        this.spectrometer = spectrometer;
        this.coefficients = coefficients;
        channelIndex = ch;
        setSource(spectrometer);
	setPixels();
	logger = 
	    Logger.getLogger("com.ralvadex");
	logger.setLevel(Level.WARNING);
    }

    protected void setPixels() {
	if ( numberOfPixels < 0 ) {
	    numberOfPixels = spectrometer.numberOfCCDPixels;
	    numberOfDarkPixels = spectrometer.numberOfDarkCCDPixels;
	}
    }

    public void generateMetadata(SpectrometerInfo spectrometerInfo, int id) {
        wavelengths = getAllWavelengths();
        spectrometerChannelInfo = new SpectrometerChannelInfo(spectrometerInfo, 
            wavelengths, id, false, getCoefficients(),
            getLaserWavelength(), isInterlock(),
	    numberOfPixels, numberOfDarkPixels);

    }
    /**
     * Get the Coefficients object representing the calibration for this
     * SpectrometerChannel.
     * <br><i>Note: the Coefficients object returned by this method is the
     * actual Coefficients object for this SpectrometerChannel.
     * <br>Modifying it will potentially result in invalid wavelength calibration
     * data.</i>
     * @return a handle to the Coefficients object for this SpectrometerChannel.
     */
    public Coefficients getCoefficients() {
        return coefficients;
    }

    /**
     * Sets this SpectrometerChannel's Coefficients object to the given
     * Coefficients instance.
     * <br><i>Note: this method does <b>not</b> make a copy of the given
     * Coefficients instance; it sets this SpectrometerChannel's coefficients
     * as a reference to the given instance.</i>
     * @param coefficients reference to set for this SpectrometerChannel's 
     * calibration.
     */
    public void setCoefficients(Coefficients coefficients) {
        this.coefficients = coefficients;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void forceCoefficientsForArcoptix() {
        coefficients.setWlIntercept(0);
        coefficients.setWlFirst(1);
        coefficients.setWlSecond(0);
        coefficients.setWlThird(0);
        
        coefficients.setStrayLight(0);

        coefficients.setNlCoef0(0);
        coefficients.setNlCoef1(0);
        coefficients.setNlCoef2(0);
        coefficients.setNlCoef3(0);
        coefficients.setNlCoef4(0);
        coefficients.setNlCoef5(0);
        coefficients.setNlCoef6(0);
        coefficients.setNlCoef7(0);
        coefficients.setNlOrder(0);
    }

    public void getCoefficientsFromSpectrometer() throws IOException {
	checkMux();
        try {
            coefficients.setWlIntercept(
                Double.parseDouble(spectrometer.getInfo(1)));
            coefficients.setWlFirst(
                Double.parseDouble(spectrometer.getInfo(2)));
            coefficients.setWlSecond(
                Double.parseDouble(spectrometer.getInfo(3)));
            coefficients.setWlThird(
                Double.parseDouble(spectrometer.getInfo(4)));
        } catch (NumberFormatException nfe) {
	    /*
	      if one of these numbers is unreadable, set all
	      of them to pixel indices
	    */
            coefficients.setWlIntercept(0);
            coefficients.setWlFirst(1);
            coefficients.setWlSecond(0);
            coefficients.setWlThird(0);
            logger.warning("ERROR: " + nfe.getMessage() );
            logger.warning("ERROR: cannot read wavelength coefficients " +
                            "from spectrometer. Setting to pixel indices." );
            logger.warning("Intercept was [" + spectrometer.getInfo(1) + "]");
            logger.warning("First was [" + spectrometer.getInfo(2) + "]");
            logger.warning("Second was [" + spectrometer.getInfo(3) + "]");
            logger.warning("Third was [" + spectrometer.getInfo(4) + "]");
        }
        try {
	    /*
	     * On USB spectrometers the stray light slot may hold two numbers
	     * separated by a zero byte; they are joined with a space here so
	     * that intercept and slope can be split apart.
	     */
            if (spectrometer instanceof USBSpectrometer) {
                USBSpectrometer usbSpec = (USBSpectrometer) spectrometer;
                byte[] bytes = usbSpec.getInfoBytes(5);
                int i = 0;
		String str = new String();
                while (i < bytes.length && 0 != bytes[i]) {
                    str += (char) bytes[i];
                    i++;
                }
                if (i < bytes.length - 1 && 0 == bytes[i] &&
                        bytes[i + 1] != 0 && bytes[i + 1] != (byte) 255) {
                    i++;
                    str += " ";
                    while (i < bytes.length && bytes[i] != 0) {
                        str += (char) bytes[i];
                        i++;
                    }
                }
                if (str.indexOf( ' ' ) < 0) {
                    coefficients.setStrayLight(
                        Double.parseDouble(str));
                } else {
                    // get intercept and slope
                    String[] terms = str.split( "\\s" );
                    coefficients.setStrayLight( Double.parseDouble( terms[ 0 ] ),
                                                Double.parseDouble( terms[ 1 ] ) );
                }
            }
            else {
                String str = spectrometer.getInfo(5);
                coefficients.setStrayLight(
                    Double.parseDouble(str));
            }
        } catch (NumberFormatException nfe) {
            logger.info("ERROR: cannot read stray light coefficient from " +
                "spectrometer. Setting to zero.");
            logger.info("Value was [" + spectrometer.getInfo(5) + "]");
            coefficients.setStrayLight(0);
        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.info("ERROR: cannot read stray light coefficient from " +
                "spectrometer. Setting to zero.");
            logger.info("Value was [" + spectrometer.getInfo(5) + "]");
            coefficients.setStrayLight(0);
        }
        try {
            coefficients.setNlCoef0(
                Double.parseDouble(spectrometer.getInfo(6)));
            coefficients.setNlCoef1(
                Double.parseDouble(spectrometer.getInfo(7)));
            coefficients.setNlCoef2(
                Double.parseDouble(spectrometer.getInfo(8)));
            coefficients.setNlCoef3(
                Double.parseDouble(spectrometer.getInfo(9)));
            coefficients.setNlCoef4(
                Double.parseDouble(spectrometer.getInfo(10)));
            coefficients.setNlCoef5(
                Double.parseDouble(spectrometer.getInfo(11)));
            coefficients.setNlCoef6(
                Double.parseDouble(spectrometer.getInfo(12)));
            coefficients.setNlCoef7(
                Double.parseDouble(spectrometer.getInfo(13)));
            coefficients.setNlOrder(
                Integer.parseInt(spectrometer.getInfo(14)));
        } catch (NumberFormatException nfe) {
            System.out.println("ERROR: cannot read nonlinearity coefficients " +
                "from spectrometer. Setting to zero.");
            System.out.println("Values were: [" 
                + spectrometer.getInfo(6) + "] " + "["
                + spectrometer.getInfo(7) + "] " + "["
                + spectrometer.getInfo(8) + "] " + "["
                + spectrometer.getInfo(9) + "] " + "["
                + spectrometer.getInfo(10) + "] " + "["
                + spectrometer.getInfo(11) + "] " + "["
                + spectrometer.getInfo(12) + "] " + "["
                + spectrometer.getInfo(13) + "] " + "["
                + spectrometer.getInfo(14) + "]");
            coefficients.setNlCoef0(0);
            coefficients.setNlCoef1(0);
            coefficients.setNlCoef2(0);
            coefficients.setNlCoef3(0);
            coefficients.setNlCoef4(0);
            coefficients.setNlCoef5(0);
            coefficients.setNlCoef6(0);
            coefficients.setNlCoef7(0);
            coefficients.setNlOrder(0);
        }
    }

    public void setCoefficients() throws IOException {
	checkMux();
        setWavelengthCalibration();
        setStrayLightCorrection();
        setNonlinearityCoefficients();
    }

    public void setWavelengthCalibration() throws IOException {
	checkMux();
        DecimalFormat numForm = new DecimalFormat("0.000000E000");
        spectrometer.setInfo(1, numForm.format(coefficients.getWlIntercept()));
        spectrometer.setInfo(2, numForm.format(coefficients.getWlFirst()));
        spectrometer.setInfo(3, numForm.format(coefficients.getWlSecond()));
        spectrometer.setInfo(4, numForm.format(coefficients.getWlThird()));
    }

    public void setStrayLightCorrection() throws IOException {
	checkMux();
        if ( coefficients.getStrayLightSlope() == 0.0 ) {
            DecimalFormat numForm = new DecimalFormat("0.0########E00");
            spectrometer.setInfo(5, numForm.format(coefficients.getStrayLight()));
        } else {
            /*
             * Intercept and slope are stored together in one slot,
             * separated by a zero character.
             */
            DecimalFormat numFormAscii = new DecimalFormat("0.0##E0");
            String strayAb = numFormAscii.format(coefficients.getStrayLight());
            String strayAm = numFormAscii.format(
                    coefficients.getStrayLightSlope());
            String strayAe = strayAb + '\u0000' + strayAm;
            if (strayAe.length() > 16) {
                /*
                 * too long for the slot (char 0 counts as one of the 16);
                 * write the intercept as a whole number instead.
                 */
                numFormAscii = new DecimalFormat("####0");
                strayAb = numFormAscii.format(coefficients.getStrayLight());
                strayAe = strayAb + '\u0000' + strayAm;
            }
            spectrometer.setInfo(5, strayAe);
        }
    }

    public void setNonlinearityCoefficients() throws IOException {
	checkMux();
        spectrometer.setInfo(6, Double.toString(coefficients.getNlCoef0()));
        spectrometer.setInfo(7, Double.toString(coefficients.getNlCoef1()));
        spectrometer.setInfo(8, Double.toString(coefficients.getNlCoef2()));
        spectrometer.setInfo(9, Double.toString(coefficients.getNlCoef3()));
        spectrometer.setInfo(10, Double.toString(coefficients.getNlCoef4()));
        spectrometer.setInfo(11, Double.toString(coefficients.getNlCoef5()));
        spectrometer.setInfo(12, Double.toString(coefficients.getNlCoef6()));
        spectrometer.setInfo(13, Double.toString(coefficients.getNlCoef7()));
        spectrometer.setInfo(14, Integer.toString(coefficients.getNlOrder()));
    }

    /**
     * Computes the wavelength of a zero-relative pixel index from the
     * third-order wavelength calibration polynomial.
     */
    public double getWavelength(int pixel) {
	if ( pixel < 0 || pixel >= numberOfPixels ) {
	    throw new IllegalArgumentException("Pixel must betwen 0 and " +
					       numberOfPixels +
					       "; argument was: " + pixel);
	}
         
        double pixelDouble = (double) pixel;
        return coefficients.getWlIntercept()
                + (pixelDouble * coefficients.getWlFirst())
                + (pixelDouble * pixelDouble * coefficients.getWlSecond())
                + (pixelDouble * pixelDouble * pixelDouble
                    * coefficients.getWlThird());
    }

    public double[] getAllWavelengths() {
	wavelengths = new double[numberOfPixels];
	for ( int i = 0; i < numberOfPixels; i++ ) {
	    wavelengths[i] = getWavelength(i);
	}
	return wavelengths;
    }

    public double[] getAllStoredWavelengths() {
	return wavelengths;
    }

    public int getNumberOfRawPixels() {
        return spectrometer.getNumberOfRawPixels();
    }
    
    /**
     * Get the pixel number for a particular wavelength.
     * <br>Note: pixel indices are zero-relative.
     * @param wavelength the wavelength for which to search for a pixel number
     * @return the first pixel whose calculated wavelength is not less than
     * the wavelength parameter.
     * @throws IllegalArgumentException if the given wavelength is not between
     * starting and ending wavelengths
     */
    public int getPixel(double wavelength) {
        if (wavelength < getWavelength(0) || 
                wavelength > getWavelength(spectrometer.getNumberOfPixels()-1)) {
            throw new IllegalArgumentException("Wavelength must be between 0 and " +
                getWavelength( spectrometer.getNumberOfPixels() - 1 ));
        }
        int i = 0;
        while (getWavelength(i) < wavelength 
                && i < spectrometer.getNumberOfPixels()) {
            i++;
        }
        return i;
    }

    public double getStartingWavelength() {
        return getWavelength(0);
    }

    public double getEndingWavelength() {
	return getWavelength(numberOfPixels - 1);
    }

    public Spectrometer getSpectrometer() {
        return spectrometer;
    }

    public Spectrum getSpectrum() throws IOException {
	checkMux();
        return pollSourceForSpectrum();
    }

    public Spectrum getSpectrumRaw() throws IOException {
	checkMux();
        return pollSourceForSpectrumRaw();
    }

    public Spectrum getSpectrum( Spectrum spectrum ) throws IOException {
	checkMux();
        spectrum = pollSourceForSpectrum( spectrum );
        return spectrum;
    }

    /**
     * Get a reference to a Spectrum which contains unprocessed, raw data from 
     * the hardware.
     * @param spectrum handle to the Spectrum in which the raw data will be 
     * put.
     * @return a handle to the Spectrum where the raw data was put.
     * @throws java.io.IOException
     */
    public Spectrum getSpectrumRaw( Spectrum spectrum ) throws IOException {
	checkMux();
        spectrum = pollSourceForSpectrumRaw( spectrum );
        return spectrum;
    }

    public int getMaxIntensity() {
        return spectrometer.getMaxIntensity();
    }

    /**
     * Get the wavelength of the laser, if any.
     * @return the laser wavelength.
     */
    public double getLaserWavelength() {
        return laserWavelength;
    }

    /**
     * Explicitly set the laser wavelength.
     * @param laserWavelength the wavelength to be set.
     */
    public void setLaserWavelength(double laserWavelength) {
        this.laserWavelength = laserWavelength;
    }

    /**
     * Get the status of the interlock for this SpectrometerChannel.
     * @return interlock status for this channel
     */
    public boolean isInterlock() {
        return interlock;
    }

    /**
     * Explicitly set the interlock for this SpectrometerChannel.
     * @param interlock wanted interlock status for this channel
     */
    public void setInterlock(boolean interlock) {
        this.interlock = interlock;
    }

    public void newSpectrum(Spectrum spectrum) {
        fireSpectrumToAllListeners(spectrum);
    }

    public SpectrometerChannelInfo getSpectrometerChannelInfo() {
        return spectrometerChannelInfo;
    }

    /**
     * This method should be used after setting new coefficients to the
     * SpectrometerChannel.  It sets both a copy of this 
     * SpectrometerChannel's new Coefficient object (not a reference) and
     * a new array of wavelengths which should match the current state of
     * the Coefficients object in the SpectrometerChannel
     * @param coefficients Coefficients objects which was just set in the
     * SpectrometerChannel.
     */
    public void setSpectrometerChannelInfoCoefficients(
            Coefficients coefficients) {
        spectrometerChannelInfo.setChannelCoefficients(
            new Coefficients(coefficients));
        spectrometerChannelInfo.setChannelWavelengths(
            getAllWavelengths());
    }

    protected void fixNumberOfPixels() {

	super.fixNumberOfPixels();

    }

    public long getPollingInterval() {
        USBSpectrometer s = (USBSpectrometer) spectrometer;
        return s.getPollingInterval(channelIndex);
    }
        
    public synchronized void setPollingInterval(long pollingInterval) {
        this.pollingInterval = pollingInterval;
        if (spectrometer instanceof USBSpectrometer && isPolling())
            ((USBSpectrometer) spectrometer).setPollingInterval(channelIndex,
                pollingInterval);
    }

    public synchronized boolean isPolling() {
        USBSpectrometer s = (USBSpectrometer) spectrometer;
        return (s.getPollingInterval(channelIndex) >= 0);
    }

    public synchronized void setPolling(boolean polling) {
        USBSpectrometer s = (USBSpectrometer) spectrometer;
        if (polling) 
            s.setPollingInterval(channelIndex, pollingInterval);
        else 
            s.setPollingInterval(channelIndex, -1);
    }

    protected void checkMux() throws IOException {
        if (spectrometer instanceof MultiChannelProvider)
            ((MultiChannelProvider) spectrometer).setChannelMux(channelIndex);
    }
 
    /*
     * Attributes
     */
    protected Spectrometer spectrometer;
    protected Coefficients coefficients;
    protected long pollingInterval;
    protected double[] wavelengths;
    protected SpectrometerChannelInfo spectrometerChannelInfo;
    protected int channelIndex;
    protected double laserWavelength;
    protected boolean interlock = true;
    protected Logger logger;
    private static String __extern__ =
	"__extern__\n"+
	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;"+
	"Lcom/ralvadex/omnidriver/spectrometer/Coefficients;I)V\n"+
	"generateMetadata,(Lcom/ralvadex/omnidriver/spectra/"+
	"SpectrometerInfo;I)V\n"+
	"getCoefficients,()Lcom/ralvadex/omnidriver/spectrometer/"+
	"Coefficients;\n"+
	"setCoefficients,(Lcom/ralvadex/omnidriver/spectrometer/"+
	"Coefficients;)V\n"+
	"getChannelIndex,()I\n"+
	"forceCoefficientsForArcoptix,()V\n"+
	"getCoefficientsFromSpectrometer,()V\n"+
	"setCoefficients,()V\n"+
	"setWavelengthCalibration,()V\n"+
	"setStrayLightCorrection,()V\n"+
	"setNonlinearityCoefficients,()V\n"+
	"getWavelength,(I)D\n"+
	"getAllWavelengths,()[D\n"+
	"getAllStoredWavelengths,()[D\n"+
	"getNumberOfRawPixels,()I\n"+
	"getPixel,(D)I\n"+
	"getStartingWavelength,()D\n"+
	"getEndingWavelength,()D\n"+
	"getSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/"+
	"Spectrometer;\n"+
	"getSpectrum,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
	"getSpectrumRaw,()Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
	"getSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)"+
	"Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
	"getSpectrumRaw,(Lcom/ralvadex/omnidriver/spectra/"+
	"Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\n"+
	"getMaxIntensity,()I\n"+
	"getLaserWavelength,()D\n"+
	"setLaserWavelength,(D)V\n"+
	"isInterlock,()Z\n"+
	"setInterlock,(Z)V\n"+
	"newSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)V\n"+
	"getSpectrometerChannelInfo,()Lcom/ralvadex/omnidriver/spectra/"+
	"SpectrometerChannelInfo;\n"+
	"setSpectrometerChannelInfoCoefficients,(Lcom/ralvadex/"+
	"omnidriver/spectrometer/Coefficients;)V\n"+
	"getPollingInterval,()J\n"+
	"setPollingInterval,(J)V\n"+
	"isPolling,()Z\n"+
	"setPolling,(Z)V\n";


}
