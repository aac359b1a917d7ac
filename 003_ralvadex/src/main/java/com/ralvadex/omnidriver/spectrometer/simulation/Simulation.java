/*
 * Simulates a USB spectrometer that makes synthetic spectra instead of reading hardware.
 * openSpectrometer sets fixed detector limits, builds one SimulationChannel, registers the
 * simulation and wavelength-calibration features, and then builds the SpectrometerInfo metadata.
 * getSpectrum waits out the integration time and then fills the spectrum from getPixelValues,
 * whose output depends on spectrumType, strobeOn, colorTemperature and integrationTime. The
 * wavelength calibration methods forward to the WavelengthCalibrationImpl created in initFeatures,
 * so they need openSpectrometer to have run first.
 */
package com.ralvadex.omnidriver.spectrometer.simulation;

import com.ralvadex.omnidriver.features.simulation.SimulationGUIProvider;
import com.ralvadex.omnidriver.features.simulation.SimulationImpl;
import com.ralvadex.omnidriver.features.simulation.SimulationProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.spam.coreprocessing.CoreBlackbodySpectrum;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class Simulation extends USBSpectrometer implements SimulationProvider, WavelengthCalibrationProvider {

	/**
	 * Static, so every Simulation instance shares this one array through getScoreboard.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];
	private SimulationGUIProvider simulation;
	private WavelengthCalibrationGUIProvider wavelength;
	
	private Random generator = new Random();
	
	private static final int BLACKBODY_SPECTRUM = 0;
	private static final int FILTERED_BLACKBODY = 1;
	private static final int INCREASING_SPECTRUM = 2;
	private static final int RANDOM_SPECTRUM = 3;
	/**
	 * At this integration time the blackbody scale equals maxIntensity, so a peak of 1.0 reaches
	 * 4095 before the offset; at 75000 the peak is about 2047.5 plus the 120 baseline.
	 */
	private static final double SATURATION_INT_TIME_USEC = 150000.0;
	
	private double colorTemperature = 5000.0;
	private int spectrumType = BLACKBODY_SPECTRUM;
	
	private SimulationChannel channel;
	
	/**
	 * The index is only logged by openSpectrometer and selects no device.
	 */
	public Simulation(int index) throws IOException {
		super(false);
		openSpectrometer(index);
	}
	protected Spectrometer[] getScoreboard() {
		return scoreboard;
	}	
	
	/**
	 * Open spectrometer at index: index.
	 * initialize all variables.
	 * @param index index of the spectrometer.
	 */
	public void openSpectrometer(int index) throws IOException
	{
			// Times are in microseconds, and integrationTimeBase converts them to the milliseconds
			// used by the sleep in getSpectrum, so the 3000 minimum sleeps 3 ms.
			integrationTimeMinimum = 3000;
			integrationTimeMaximum = 65535000;
			integrationTimeIncrement = 1000;
			integrationTimeBase = 1000;					
			numberOfCCDPixels = 2048;
			numberOfDarkCCDPixels = 24;
			maxIntensity = 4095;
			
			channels = new SimulationChannel[ 1 ];
			channels[channelIndex] = new SimulationChannel(this, new Coefficients(), channelIndex);
			// Keeps a typed reference to the single channel, which getPixelValues and
			// finishConstruction use.
			channel = (SimulationChannel)channels[0];
			logger.info("Simulation has been opened at index " + index);
			initFeatures(usb);
			finishConstruction();
	}

	private void initFeatures(USBInterface usb) throws IOException {
		simulation = new SimulationImpl(this);
		wavelength = new WavelengthCalibrationImpl(usb, this);

		// Features are keyed by their implementation class, so each casts its GUI field back to
		// that class.
		featureMap.put(SimulationImpl.class, (SimulationImpl) simulation);
		featureMap.put(WavelengthCalibrationImpl.class, (WavelengthCalibrationImpl) wavelength);
	}

	protected void finishConstruction() throws IOException {
		// Copies the CCD counts into the active pixel counts before the metadata is built from
		// them.
		numberOfPixels = numberOfCCDPixels;
		numberOfDarkPixels = numberOfDarkCCDPixels;
		channel.getCoefficientsFromSpectrometer();
		spectrumBase = new SpectrometerInfo(
						getSerialNumber(),
						getFirmwareVersion(),
						this.getClass(),
						null,
						numChannels,
						getNumberOfCCDPixels(),
						getNumberOfDarkCCDPixels(),
						getMaxIntensity(),
						getIntegrationTimeMinimum(),
						getIntegrationTimeMaximum(),
						getIntegrationTimeIncrement(),
						getIntegrationTimeBase());
		channel.generateMetadata(this.spectrumBase, 0);
	}
	
	/**
	 * Returns the two features in a fixed order: simulation first, then wavelength calibration.
	 */
	public GUIProvider[] getGUIFeatures()
	{
		Vector features = new Vector();
		features.add( simulation );
		features.add( wavelength );
		return (GUIProvider[]) features.toArray( new GUIProvider[0] );
	}
	
	/**
	 * There are no raw bytes to decode, so the spectrum is returned unchanged.
	 */
	protected Spectrum formatData(byte data[], Spectrum spectrum) throws IOException
	{
		return spectrum;
	}

	public Spectrum getSpectrum(Spectrum spectrum) throws IOException{
		logger.finest("Getting spectrum...");

		timeoutOccurredFlag = false;
		try {
			// simulate the integration time
			Thread.sleep(this.integrationTime / this.integrationTimeBase);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			// Restores the interrupt flag so callers can still see it, while a spectrum is still
			// produced.
			Thread.currentThread().interrupt();
		}

		// put the spectrum into the return object, and set the saturation flag
		spectrum.setSpectrum(getPixelValues());
		// A pixel counts as saturated only when it equals maxIntensity exactly; the Math.min clamp
		// in getPixelValues makes overflowing blackbody pixels hit that value. This loop only sets
		// the flag and never clears it.
		for (int i=0; i<spectrum.getSpectrum().length; i++) {
			if (spectrum.getSpectrum()[i] == maxIntensity) {
				spectrum.setSaturated(true);
				break;
			}
		}
		return spectrum;
	}
	
	private double[] getPixelValues() {
		// simulated pixel position-based spectra, scaled to Int Time, with Gaussian noise added
	
		double temp[] = new double[numberOfPixels];
		switch (spectrumType) {
			case FILTERED_BLACKBODY:
			case BLACKBODY_SPECTRUM:
				double scale = ((double)this.maxIntensity * (double)this.integrationTime / SATURATION_INT_TIME_USEC);
				if (true == strobeOn.booleanValue()) {
					temp = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(channel.getAllWavelengths(), colorTemperature);

					// The loop starts after the dark pixels, which are left unscaled here and
					// rewritten below.
					for (int i=channel.getNumberOfDarkPixels(); i<temp.length; i++) {
					
						if (FILTERED_BLACKBODY == spectrumType) {
							// The filter multiplies two raised sinusoids, each in 0..1, and then
							// maps the product into 0.2..1. At i=0 this is 0.5 * 1 = 0.5, giving
							// 0.5 * 0.8 + 0.2 = 0.6.
							double filter =  Math.sin(5 * Math.PI * ((double)i/channel.getNumberOfPixels())) / 2.0 + 0.5;
							filter *= Math.cos(3 * Math.PI * ((double)i/channel.getNumberOfPixels())) / 2.0 + 0.5;
							filter *= 0.8;
							filter += 0.2;
							temp[i] *= filter;
						}
							
						temp[i] *= scale;
						// Adds a baseline of 120 counts with Gaussian noise of standard deviation
						// 5.
						temp[i] += 120.0 + 5.0*generator.nextGaussian();
						temp[i] = Math.min(temp[i], this.maxIntensity);					
					}
				}
				else {
					// With the strobe off, every pixel gets only the baseline noise.
					for (int i=0;i<channel.getNumberOfPixels();i++) {
						temp[i] = 120.0 + 5.0*generator.nextGaussian();
					}
				}
				// dark pixels
				temp[0] = 0;
				for (int i=1;i<channel.getNumberOfDarkPixels();i++)
					temp[i] = 120 + generator.nextGaussian() * 5;
				break;

			case INCREASING_SPECTRUM:
				for (int i=0;i<numberOfPixels;i++) {
					// Pixel values form a ramp equal to their index, so 2048 pixels range from 0
					// to 2047.
					temp[i] = i;
				}
				break;
			case RANDOM_SPECTRUM:
				for (int i=0;i<numberOfPixels;i++) {
					// The integer division gives 4095/4 = 1023 as the standard deviation, and
					// values can be negative.
					temp[i] = generator.nextGaussian()* (this.maxIntensity / 4);
				}
				break;
			default:
				// setSpectrumType keeps the type within 0..3, so this branch is not reached and
				// would leave all zeros.
				break;
		}
		return temp;
	}
	
	/**
	 * Updates both the CCD and the active counts, rebuilds the metadata, and then has the channel
	 * adjust to the new size.
	 */
	public void setNumberOfPixels(int newPixels, int newDarkPixels) throws IOException {
		this.numberOfCCDPixels = newPixels;
		this.numberOfDarkCCDPixels = newDarkPixels;
		this.numberOfPixels = newPixels;
		this.numberOfDarkPixels = newDarkPixels;
		
		spectrumBase = new SpectrometerInfo(
			getSerialNumber(),
			getFirmwareVersion(),
			this.getClass(),
			null,
			numChannels,
			getNumberOfCCDPixels(),
			getNumberOfDarkCCDPixels(),
			getMaxIntensity(),
			getIntegrationTimeMinimum(),
			getIntegrationTimeMaximum(),
			getIntegrationTimeIncrement(),
			getIntegrationTimeBase());
		channel.generateMetadata(this.spectrumBase, 0);
		
		channel.fixNumberOfPixels();
	}
	
	public void setSpectrumType(int type) {
		// Out-of-range types fall back to the blackbody spectrum; for example 7 becomes 0.
		if (type >= 0 && type <= RANDOM_SPECTRUM)
			this.spectrumType = type;
		else 
			this.spectrumType = BLACKBODY_SPECTRUM;
	}

	public String getTest(String test) {
		return "This is a test of the simulation: " + test;
	}
	
	public String getSerialNumber() throws IOException {
		return "0000";		
	}
	
	public String getFirmwareVersion() throws IOException {
		firmwareVersion = "0000";
		return firmwareVersion;
	}
	
	public void setStrobeEnable(boolean strobe) throws IOException {
		// The first call always stores the value; later calls with the current value return early
		// without logging a change.
		if (strobeOn == null) {
			strobeOn = new Boolean(strobe);
		} else if (strobeOn.booleanValue() == strobe) {
		    logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
		    return;
		}
		if (strobe)
			strobeOn = Boolean.TRUE;
		else
			strobeOn = Boolean.FALSE;
		logger.fine("Strobe enabled: " + strobe);
	}
	
	public void setIntegrationTime(int intTime) throws IOException {
		// enforce min and max
		int maxTime = getIntegrationTimeMaximum();
		int minTime = getIntegrationTimeMinimum();
		
		// Clamps to the limits; for example 1000 becomes 3000, and 70000000 becomes 65535000.
		if (intTime < minTime) {
			intTime = minTime;
		} else if (intTime > maxTime) {
			intTime = maxTime;
		}
		integrationTime = intTime;
		
		// Only the logged value is divided; the stored integrationTime stays in microseconds.
		intTime = intTime / getIntegrationTimeBase();
		
		logger.fine("Integration time set to: " + intTime);
	}

	/**
	 * A no-op, so no stability scan runs for the simulation.
	 */
	protected void doStabilityScan(int saturationValue) throws IOException {
	    // no stability scan for the simulation
	}
	
	public void closeSpectrometer() throws IOException {				
	}
	
	protected void finalize()
	{
	}
		
	public String getInfo(int slot) throws IOException {
		return "X";
	}
	
	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
	{
		// The calibration methods below all delegate to the feature created in initFeatures.
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}
	
	public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients) throws IOException
	{
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
	}
	
	public Coefficients[] getWavelengthCalibrationCoefficients()	{
		return wavelength.getWavelengthCalibrationCoefficients();
	}
	
	public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients) {
		wavelength.setWavelengthCalibrationCoefficients(coefficients);
	}
	
	public double[] getWavelengths(int index)	{
		return wavelength.getWavelengths(index);
	}
	
	public void setWavelengths(double[] wl, int index)	{
		wavelength.setWavelengths(wl, index);		
	}
	
}
