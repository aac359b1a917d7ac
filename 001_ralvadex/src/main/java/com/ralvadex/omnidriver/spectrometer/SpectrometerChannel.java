/*
 * Represents one channel of a spectrometer, keeping its calibration coefficients and turning pixel
 * indices into wavelengths with a cubic polynomial. getCoefficientsFromSpectrometer reads the
 * coefficients from device info slots 1–14 into the shared Coefficients object, and
 * setCoefficients writes them back to the same slots. Spectra come from the inherited
 * SpectrumHandler polling of the spectrometer, and newSpectrum fans them out to listeners.
 * generateMetadata must run before the channel-info getter or
 * setSpectrometerChannelInfoCoefficients, since it creates spectrometerChannelInfo. Polling
 * control goes through USBSpectrometer, where a negative interval means polling is off.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.interfaces.SpectrumProducer;
import com.ralvadex.omnidriver.spectra.SpectrometerChannelInfo;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpectrometerChannel extends SpectrumHandler implements SpectrumProducer {
	protected Spectrometer spectrometer;
	protected Coefficients coefficients;
	/**
	 * Interval handed to the device by setPolling(true); getPollingInterval reads the device's
	 * value, not this field.
	 */
	protected long pollingInterval;
	/**
	 * Cache filled by getAllWavelengths and returned as-is by getAllStoredWavelengths; it is null
	 * until the first fill.
	 */
	protected double wavelengths[];
	protected SpectrometerChannelInfo spectrometerChannelInfo;
	protected int channelIndex;
	protected double laserWavelength;
	protected boolean interlock = true;
	protected Logger logger;
	
	/**
	 * spectrometer must be assigned before setPixels, which reads its pixel counts.
	 */
	public SpectrometerChannel(Spectrometer spectrometer, Coefficients coefficients, int index) throws IOException {
		this.spectrometer = spectrometer;
		this.coefficients = coefficients;
		this.channelIndex = index;
		// set spectrum source for this spectrum handler
		setSource(spectrometer);
		setPixels();
		logger = Logger.getLogger("com.ralvadex");
		// This sets the level on the shared "com.ralvadex" logger, so it affects every user of
		// that name. The info-level messages in getCoefficientsFromSpectrometer are then not
		// logged.
		logger.setLevel(Level.WARNING);
	}
	
	/** Use override value if set, otherwise use values from spectrometer.
	 * 
	 * Allows override of the number of pixels as well as the number of
	 *   dark pixels.
	 */
	protected void setPixels()
	{
		// Allow override
		if (numberOfPixels < 0) {
			// A negative numberOfPixels means no override was set, so both counts come from the
			// device.
			numberOfPixels = spectrometer.numberOfCCDPixels;
		    numberOfDarkPixels = spectrometer.numberOfDarkCCDPixels;
		}
	}
	
	/**
	 * Recomputes the wavelength cache from the current coefficients and snapshots it, with the
	 * laser wavelength, interlock flag and pixel counts, into new channel info.
	 */
	public void generateMetadata(SpectrometerInfo spectrometerInfo, int index) {
		wavelengths = getAllWavelengths();
		spectrometerChannelInfo = new SpectrometerChannelInfo(spectrometerInfo, wavelengths, index, false, getCoefficients(), getLaserWavelength(),
				isInterlock(), numberOfPixels, numberOfDarkPixels);
	}

	public Coefficients getCoefficients() {
		return coefficients;
	}

	public void setCoefficients(Coefficients newCoefficients) {
		this.coefficients = newCoefficients;
	}

	public int getChannelIndex() {
		return channelIndex;
	}
	
	
	/**
	 * Strip out the usual wavelength calibration and use pixel indices instead.
	 * Stray light and nonlinearity coefficients are set to zero.
	 */
	public void forceCoefficientsForArcoptix() {
	// Don't set up the wavelength calibration, use pixel indices instead.
		coefficients.setWlIntercept(0);
		// With intercept 0 and only a unit linear term, getWavelength returns the pixel index
		// itself, e.g. pixel 17 gives 17.0.
		coefficients.setWlFirst(1);
		coefficients.setWlSecond(0);
		coefficients.setWlThird(0);
		
		coefficients.setStrayLight(0.0);
			
		coefficients.setNlCoef0(0.0);
		coefficients.setNlCoef1(0.0);
		coefficients.setNlCoef2(0.0);
		coefficients.setNlCoef3(0.0);
		coefficients.setNlCoef4(0.0);
		coefficients.setNlCoef5(0.0);
		coefficients.setNlCoef6(0.0);
		coefficients.setNlCoef7(0.0);
		// Order 0 together with all-zero terms leaves no nonlinearity correction.
		coefficients.setNlOrder(0);
	}

	/** 
	 * Reads the wavelength, stray light and nonlinearity coefficients from
	 * the spectrometer, falling back to defaults when a value can't be parsed.
	 */
	public void getCoefficientsFromSpectrometer() throws IOException
	{
		// Slots 1–4 hold intercept, first, second and third terms; one unparsable value resets all
		// four to the identity calibration, including any already parsed.
		try {
			coefficients.setWlIntercept(Double.parseDouble(spectrometer.getInfo(1)));
			coefficients.setWlFirst(Double.parseDouble(spectrometer.getInfo(2)));
			coefficients.setWlSecond(Double.parseDouble(spectrometer.getInfo(3)));
			coefficients.setWlThird(Double.parseDouble(spectrometer.getInfo(4)));
		} catch(NumberFormatException nfe) {
			coefficients.setWlIntercept(0);
			coefficients.setWlFirst(1);
			coefficients.setWlSecond(0);
			coefficients.setWlThird(0);

			logger.warning("ERROR: " + nfe.getMessage());
			logger.warning("ERROR: cannot read wavelength coefficients from spectrometer. Setting to pixel indices.");
			// The slots are read again for logging, so an IOException here escapes from inside the
			// catch block.
			logger.warning("Intercept was ["+ spectrometer.getInfo(1)+ "]");
			logger.warning("First was ["+spectrometer.getInfo(2)+"]");
			logger.warning("Second was ["+spectrometer.getInfo(3)+"]");
			logger.warning("Third was ["+spectrometer.getInfo(4)+"]");
		}

		try {
		    if (spectrometer instanceof USBSpectrometer)
		    {
				USBSpectrometer usbSpec = (USBSpectrometer) spectrometer;
				// Slot 5 is read as raw bytes because it may hold two null-separated numbers, an
				// intercept and a slope.
				byte b[] = usbSpec.getInfoBytes(5);
				int i = 0;
				String str = new String();
				// For this, read i<b.length and check for null BEFORE calling b[i], which might throw an
				// IndexOutOfBoundsException if the array is filled without a final null.
				// Move from i bytes, adding non-nulls to the string; then try for a second substring.
				while (i<b.length && 0!=b[i]) { str = str + (char) b[i]; i++; }
				// A second number is taken only when the terminating null is followed by a byte
				// that is neither 0 nor 0xFF; e.g. bytes "12", 0, "3", 0 give "12 3", while "12",
				// 0, 0xFF gives just "12".
				if (i < b.length-1 && 0==b[i] && (b[i+1]!=0 && b[i+1]!=(byte)0xFF)) 
				{ 
					i++; 
					str += " "; 
					while (i<b.length && 0!=b[i]) { str += (char) b[i]; i++; };
				}; // if another value found	
				// No space means a single intercept value; an empty string fails to parse and
				// falls through to the zero default.
				if (str.indexOf(' ')<0) coefficients.setStrayLight(Double.parseDouble(str));
				else
				{
					// Splits on the single space inserted above, so terms[0] is the intercept and
					// terms[1] the slope.
					String[] terms = str.split("\\s");
					coefficients.setStrayLight(Double.parseDouble(terms[0]), Double.parseDouble(terms[1]));
				}
			} 
		    else {
		    	// Non-USB devices store only the intercept as text in slot 5.
		    	String str = spectrometer.getInfo(5);
				coefficients.setStrayLight(Double.parseDouble(str));
			}
		} 
		catch (NumberFormatException nfe) {
			logger.info("ERROR: cannot read stray light coefficient from spectrometer. Setting to zero.");
			logger.info("Value was ["+ spectrometer.getInfo(5)+ "]");
			coefficients.setStrayLight(0.0);
		} 
		catch (ArrayIndexOutOfBoundsException ex)  {
			logger.info("ERROR: cannot read stray light coefficient from spectrometer. Setting to zero.");
			logger.info("Value was ["+ spectrometer.getInfo(5)+ "]");
			coefficients.setStrayLight(0.0);
		}

		// Slots 6–13 hold eight nonlinearity terms and slot 14 the integer order; any parse
		// failure zeroes every one of them.
		try {
			coefficients.setNlCoef0(Double.parseDouble(spectrometer.getInfo(6)));
			coefficients.setNlCoef1(Double.parseDouble(spectrometer.getInfo(7)));
			coefficients.setNlCoef2(Double.parseDouble(spectrometer.getInfo(8)));
			coefficients.setNlCoef3(Double.parseDouble(spectrometer.getInfo(9)));
			coefficients.setNlCoef4(Double.parseDouble(spectrometer.getInfo(10)));
			coefficients.setNlCoef5(Double.parseDouble(spectrometer.getInfo(11)));
			coefficients.setNlCoef6(Double.parseDouble(spectrometer.getInfo(12)));
			coefficients.setNlCoef7(Double.parseDouble(spectrometer.getInfo(13)));
			coefficients.setNlOrder(Integer.parseInt(spectrometer.getInfo(14)));
		} catch(NumberFormatException nfe) {
			// Goes to standard output rather than the logger, so the logger's WARNING level does
			// not suppress it.
			System.out.println("ERROR: cannot read nonlinearity coefficients from spectrometer. Setting to zero.");
			System.out.println("Values were: "+
				"["+spectrometer.getInfo(6)+"] "+
				"["+spectrometer.getInfo(7)+"] "+
				"["+spectrometer.getInfo(8)+"] "+
				"["+spectrometer.getInfo(9)+"] "+
				"["+spectrometer.getInfo(10)+"] "+
				"["+spectrometer.getInfo(11)+"] "+
				"["+spectrometer.getInfo(12)+"] "+
				"["+spectrometer.getInfo(13)+"] "+
				"["+spectrometer.getInfo(14)+"]"  
				);
			coefficients.setNlCoef0(0.0);
			coefficients.setNlCoef1(0.0);
			coefficients.setNlCoef2(0.0);
			coefficients.setNlCoef3(0.0);
			coefficients.setNlCoef4(0.0);
			coefficients.setNlCoef5(0.0);
			coefficients.setNlCoef6(0.0);
			coefficients.setNlCoef7(0.0);
			coefficients.setNlOrder(0);
		}
	}	

	/**
	 * Writes the channel's wavelength calibration, stray light correction
	 * and nonlinearity coefficients to the spectrometer.
	 */
	public void setCoefficients() throws IOException{
		// Writes slots 1–4, then 5, then 6–14, the same layout getCoefficientsFromSpectrometer
		// reads.
		setWavelengthCalibration();
		setStrayLightCorrection();
		setNonlinearityCoefficients();
	}

	public void setWavelengthCalibration() throws IOException {
    // Scientific form with six fraction digits and a three-digit exponent, e.g. 532.1 becomes
    // "5.321000E002".
    DecimalFormat format = new DecimalFormat("0.000000E000");    
    spectrometer.setInfo(1,format.format(coefficients.getWlIntercept()));
    spectrometer.setInfo(2,format.format(coefficients.getWlFirst()));	
    spectrometer.setInfo(3,format.format(coefficients.getWlSecond()));
    spectrometer.setInfo(4,format.format(coefficients.getWlThird()));
		
	}
	
	/** 
	 * Set the stray light intercept, and the slope if it is nonzero.
	 * Intercept and slope are stored null-separated; if that is too long,
	 * the intercept is written without a fraction.
	 */
	public void setStrayLightCorrection() throws IOException {
		
		// With no slope only the intercept is stored, e.g. 0.25 formats as "2.5E-01".
		if (coefficients.getStrayLightSlope() == 0)
	    {
			DecimalFormat format = new DecimalFormat("0.0########E00");    
    		spectrometer.setInfo(5,format.format(coefficients.getStrayLight()));
	    }
	    else
	    {
	    	// Shorter mantissas keep both numbers compact; the null between them is the separator
	    	// the reader splits on.
	    	DecimalFormat format = new DecimalFormat("0.0##E0");
	    	String intercept = format.format(coefficients.getStrayLight());
	    	String slope = format.format(coefficients.getStrayLightSlope());
	    	String string = intercept + '\0' + slope;
	    	// Past 16 characters the intercept alone is rewritten as a rounded whole number; the
	    	// slope text is kept unchanged.
	    	if (string.length()>16)
	    	{
	    		format = new DecimalFormat("####0");
	    		intercept = format.format(coefficients.getStrayLight());
	    		string = intercept + '\0' + slope;
	    	}  
	      spectrometer.setInfo(5,string);
	    }
	}

	public void setNonlinearityCoefficients() throws IOException {
		// Double.toString keeps full precision so values round-trip through Double.parseDouble.
		spectrometer.setInfo(6,Double.toString(coefficients.getNlCoef0()));
		spectrometer.setInfo(7,Double.toString(coefficients.getNlCoef1()));
		spectrometer.setInfo(8,Double.toString(coefficients.getNlCoef2()));
		spectrometer.setInfo(9,Double.toString(coefficients.getNlCoef3()));
		spectrometer.setInfo(10,Double.toString(coefficients.getNlCoef4()));
		spectrometer.setInfo(11,Double.toString(coefficients.getNlCoef5()));
		spectrometer.setInfo(12,Double.toString(coefficients.getNlCoef6()));
		spectrometer.setInfo(13,Double.toString(coefficients.getNlCoef7()));
		spectrometer.setInfo(14,Integer.toString(coefficients.getNlOrder()));
	}
	
	public double getWavelength(int pixel) {
		// Valid pixels are 0 to numberOfPixels-1.
		if (pixel < 0|| pixel >= numberOfPixels) throw new IllegalArgumentException("Pixel must betwen 0 and " + numberOfPixels + "; argument was: " + pixel);
		double dp = (double)pixel;
		// Cubic in the pixel index; e.g. intercept 400 and first term 0.5 with higher terms 0 give
		// pixel 10 → 405.0.
		return (coefficients.getWlIntercept() 
				+ dp * coefficients.getWlFirst() 
				+ dp * dp * coefficients.getWlSecond() 
				+ dp * dp * dp * coefficients.getWlThird());
	}
	
	public double[] getAllWavelengths()
	{
		// Allocates a new array on each call, replacing the cached one.
		wavelengths = new double[numberOfPixels];
		for (int i=0; i<numberOfPixels; i++) wavelengths[i] = getWavelength(i);
		return wavelengths;
	}

	public double[] getAllStoredWavelengths()
	{
		return wavelengths;
	}
	
	@Override
	public int getNumberOfRawPixels()
	{
	    return spectrometer.getNumberOfRawPixels();
	}
	
	public int getPixel(double wl) {
		// Range comes from the device's pixel count rather than numberOfPixels, and the check
		// relies on wavelengths rising with pixel index.
		if (wl < getWavelength(0) ||
				wl > getWavelength(spectrometer.getNumberOfPixels()-1)) throw new IllegalArgumentException("Wavelength must be between 0 and " + getWavelength(spectrometer.getNumberOfPixels()-1));
		int i=0;
		
	    // Linear scan for the first pixel whose wavelength is not below wl; with 400 + 0.5·p, wl
	    // 405.2 passes pixel 10 (405.0) and stops at 11 (405.5).
	    for (i=0; ((getWavelength(i) < wl) && (i < spectrometer.getNumberOfPixels())); i++) ;
		return i;
	}
	
	public double getStartingWavelength() {
		return getWavelength(0);
	}

	public double getEndingWavelength() {
		return getWavelength(numberOfPixels-1);
	}

	public Spectrometer getSpectrometer() {
		return spectrometer;
	}

	/* throws by underlying spectrumhandler, spectrometer */ 
	public Spectrum getSpectrum() throws IOException {
	    // Delegates to SpectrumHandler, which pulls from the spectrometer set as source in the
	    // constructor.
	    return pollSourceForSpectrum();
	}
	
	public Spectrum getSpectrumRaw() throws IOException {
		Spectrum spec = pollSourceForSpectrumRaw();
		return spec;
	}

	@Override
	public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
		return pollSourceForSpectrum(spectrum);
	}
	
	@Override
	public Spectrum getSpectrumRaw(Spectrum spectrum) throws IOException {
		return pollSourceForSpectrumRaw(spectrum);
	}

	public int getMaxIntensity() {
		return spectrometer.getMaxIntensity();
	}

	public double getLaserWavelength() {
		return laserWavelength;
	}

	public void setLaserWavelength(double laserWavelength) {
		this.laserWavelength = laserWavelength;
	}

	public boolean isInterlock() {
		return interlock;
	}

	public void setInterlock(boolean interlock) {
		this.interlock = interlock;
	}

	@Override
	public void newSpectrum(Spectrum spectrum) {
		// Forwards each spectrum from the source straight to this channel's listeners.
		fireSpectrumToAllListeners(spectrum); 
	}

	public SpectrometerChannelInfo getSpectrometerChannelInfo() {
		return spectrometerChannelInfo;
	}

	public void setSpectrometerChannelInfoCoefficients(Coefficients coefficients) {
		// Stores a new Coefficients built from the argument, but the wavelengths are recomputed
		// from this channel's own coefficients field, not the argument.
		spectrometerChannelInfo.setChannelCoefficients(new Coefficients(coefficients));
		spectrometerChannelInfo.setChannelWavelengths(getAllWavelengths());
	}
	
	// Override of SpectrumHandler method; delegates to super.
	@Override
	protected void fixNumberOfPixels() {
		super.fixNumberOfPixels();
	}

	public long getPollingInterval() {
		// Requires a USBSpectrometer; the cast throws ClassCastException for any other
		// Spectrometer.
		USBSpectrometer s = (USBSpectrometer) spectrometer;
		return s.getPollingInterval(channelIndex);	
	}

	public synchronized void setPollingInterval(long pollingInterval) { 
		// While polling, the new interval is passed on at once; otherwise it takes effect on the
		// next setPolling(true).
		this.pollingInterval = pollingInterval;
		// Pushes to the device only while polling, so an idle channel stays idle.
		if (spectrometer instanceof USBSpectrometer && isPolling())
			((USBSpectrometer) spectrometer).setPollingInterval(channelIndex, pollingInterval);
	}

	public synchronized boolean isPolling() {
		USBSpectrometer s = (USBSpectrometer) spectrometer;
		// A negative device interval means polling is off; setPolling(false) stores -1 for this.
		return (s.getPollingInterval(channelIndex) >= 0); 
	}

	public synchronized void setPolling(boolean polling) {
		USBSpectrometer s = (USBSpectrometer) spectrometer;
		// Resumes with the last interval stored by setPollingInterval.
		if (polling) s.setPollingInterval(channelIndex, pollingInterval);		
		else s.setPollingInterval(channelIndex, -1L);
	}

}
