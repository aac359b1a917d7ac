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

public class Simulation extends USBSpectrometer implements SimulationProvider,
						WavelengthCalibrationProvider
/*
** NAME
**	Simulation
**
** PURPOSE
**	Simulated spectrometer that generates synthetic spectra.
*/
{
    /**
     * Static, so all Simulation instances share these 64 slots.
     */
    static Spectrometer[] scoreboard	= new Spectrometer[64];

    private SimulationGUIProvider simulation;
    private WavelengthCalibrationGUIProvider wavelength;

    private Random generator = new Random();



    private static final int BLACKBODY_SPECTRUM 	= 0;
    private static final int FILTERED_BLACKBODY 	= 1;
    private static final int INCREASING_SPECTRUM 	= 2;
    private static final int RANDOM_SPECTRUM 		= 3;
    private static final double SATURATION_INT_TIME_USEC = 150000; 

    // Default is 5000, but we can change it

    private double colorTemperature = 5000;
    private int spectrumType = BLACKBODY_SPECTRUM;

    private SimulationChannel channel;

    public Simulation(int index)
         throws IOException
    /*
    ** NAME
    **      Simulation
    **
    ** PURPOSE
    **      Build an instance of this class.
    **
    ** INPUTS
    **      index - index of spectrometer to use in scoreboard
    **
    ** OUTPUTS
    **      NONE
    */
    {
	super();
	// Defaults are set here rather than in the field declarations because every open resets them.
	openSpectrometer(index);
    }

    protected Spectrometer[] getScoreboard()
    {
	return scoreboard;
    }

    public void openSpectrometer(int index)
	 throws IOException
    /*
    ** NAME
    **	openSpectrometer
    **
    ** PURPOSE
    **	Open USB spectrometer.
    **
    ** INPUTS
    **	index - index of spectrometer to use in scoreboard
    **
    ** OUTPUTS
    **	NONE
    */
    {
	/*
	** Set default spectrummeter properties
	*/
	integrationTimeMinimum	= 3000;
	integrationTimeMaximum     = 65535000;
	integrationTimeIncrement   = 1000;
	integrationTimeBase	= 1000;
	numberOfCCDPixels       = 2048;
	numberOfDarkCCDPixels   = 24;
	maxIntensity            = 4095;

	// There is a single channel, and the cached field points at it so spectrum generation can
	// reach the wavelengths and dark-pixel count.
	channels = new SimulationChannel[1];
        channels[channelIndex] = new SimulationChannel(this, new Coefficients(),			channelIndex);
	channel = (SimulationChannel)channels[0];

	logger.info("Simulation has been opened at index " + index);

	/*
	** Init the available features
	*/
	initFeatures(usb);

	/*
	** Complete parent class contruction
	*/
	finishConstruction();

    }

    private void initFeatures(USBInterface usb) throws IOException
    {
        simulation = new SimulationImpl(this);
        wavelength = new WavelengthCalibrationImpl(usb,this);

	// Add to Feature Map so parent class methods work for us.
        featureMap.put(SimulationImpl.class,
                        (SimulationImpl)simulation);
        featureMap.put(WavelengthCalibrationImpl.class,
                        (WavelengthCalibrationImpl)wavelength);
    }

    /**
     * The pixel counts are copied first, so the SpectrometerInfo and metadata built below see the
     * current CCD sizes.
     */
    protected void finishConstruction() throws IOException
    /*
    ** NAME
    **	finishConstruction
    **
    ** PURPOSE
    **	Complete construction of the class by obtaining the various
    **	parameters that are specific to the spectrometer.
    **
    ** INPUTS
    **	NONE
    **
    ** OUTPUTS
    **	NONE
    */
    {
	numberOfPixels     = numberOfCCDPixels;
	numberOfDarkPixels = numberOfDarkCCDPixels;

	/*
	** Perform the final steps of initializing the spectrum
	*/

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
					getIntegrationTimeBase()
					);

	channel.generateMetadata(spectrumBase, 0);
    }

    public GUIProvider[] getGUIFeatures()
    {
	Vector features = new Vector();
	features.add(simulation);
	features.add(wavelength);

	return (GUIProvider[])features.toArray(new GUIProvider[0]);
    }

    /**
     * There is no raw buffer to decode, so data is ignored and the spectrum is returned as is.
     */
    protected Spectrum formatData(byte[] data, Spectrum spectrum)
	 throws IOException
    /*
    ** NAME
    **	formatData
    **
    ** PURPOSE
    **	The simulation has no raw data to translate; the spectrum
    **	is returned unchanged.
    **
    ** INPUTS
    **	data     - array of sample bytes (ignored)
    **	spectrum - spectrum to return
    **
    ** OUTPUTS
    **	NONE
    */
    {
	return spectrum;
    }

    public Spectrum getSpectrum(Spectrum spectrum)
         throws IOException
    /*
    ** NAME
    **   getSpectrum
    **
    ** PURPOSE
    **   Request that the spectrometer acquire a spectrum,
    **   and return it in the supplied spectrum container.
    **
    ** INPUTS
    **   spectrum - spectrum container to use
    **
    ** OUTPUTS
    **   spectrum - spectrum container whose spectrum field is
    **              returned
    */
    {
        logger.finest("Getting spectrum...");

        /*
        ** Reset the timeout flag.
        */
        timeoutOccurredFlag = false;

	/*
	** Simulate the integration by waiting for the integration time.
	*/
	try
	{
		// The integration time is in microseconds and the base is 1000, so this sleeps in
		// milliseconds; 3000 us sleeps 3 ms. An interrupt is printed and kept for the caller, and
		// the scan still completes.
		Thread.sleep(integrationTime/integrationTimeBase);
	}
	catch (InterruptedException ex)
	{
		ex.printStackTrace();
		Thread.currentThread().interrupt();
	}

	/*
	 ** Generate the simulated pixel values
	 */
	spectrum.setSpectrum(getPixelValues());

	// The blackbody types clamp to maxIntensity, so a pixel exactly equal to it marks saturation.
	// The scan stops at the first match.
	for (int i = 0; i < spectrum.getSpectrum().length; ++i)
	{
	    if (spectrum.getSpectrum()[i] == maxIntensity)
	    {
		spectrum.setSaturated(true);
		break;
	    }
	}

        return spectrum;

    }



    private double[] getPixelValues()
    {
	// The buffer is sized from numberOfPixels, but the loops below bound on the channel's counts,
	// so both must agree (see setNumberOfPixels).
	double[] temp = new double[numberOfPixels];

	double scale;

	switch (spectrumType)
	{
	    case BLACKBODY_SPECTRUM:
	    case FILTERED_BLACKBODY:

		// The peak reaches maxIntensity at 150000 us: 4095 * 150000 / 150000 = 4095, and at 75000
		// us the peak is 2047.5.
		scale = (maxIntensity * integrationTime) / SATURATION_INT_TIME_USEC;

		// A strobe never set reads as off.
		if (Boolean.TRUE.equals(strobeOn)) {
			// The curve is normalised to 1.0 at its peak. Dark pixels are skipped by the loop
			// below and filled in afterwards.
			temp = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak( channel.getAllWavelengths(), colorTemperature);

			// Optionally filter and do our scaling here.

			for (int i = channel.getNumberOfDarkPixels(); i < temp.length; ++i)
			{
				if (FILTERED_BLACKBODY == spectrumType) {
						double filter = 0.0;
						// Each factor lies in 0..1, and the 0.8/0.2 mapping keeps the filter
						// within 0.2..1.0. At i = 0 it is 0.5 * 1.0 = 0.5, giving 0.6.
						filter = ((Math.sin(Math.PI*5 * ((double)i/(double)channel.getNumberOfPixels())) / 2.0) + 0.5);
						filter *= ((Math.cos(Math.PI*3 * ((double)i/(double)channel.getNumberOfPixels())) / 2.0) + 0.5);
						// Throw out min and max values:
						filter *= 0.8;
						filter += 0.2;

						temp[i] = temp[i] * filter;
				}

				temp[i] = temp[i] * scale;
				// A baseline of 120 with Gaussian noise of standard deviation 5 is added after
				// scaling, and the result is capped at maxIntensity.
				temp[i] += (120.0 + (5.0 * generator.nextGaussian()));
				temp[i] = Math.min(temp[i], maxIntensity);
			}
		}
		else {
			// With the strobe off there is no light, only the noisy baseline.
			for (int i = 0; i < channel.getNumberOfPixels(); ++i)
			{
				temp[i] = 120.0 + (5.0 * generator.nextGaussian());
			}
		}

		// Pixel 0 is forced to zero in both strobe states. Pixels 1 to dark-1 get baseline noise.
		temp[0] = 0.0;  // First pixel is alway zero.

		// Give the remaining dark pixels a noisy baseline value.
		for (int i =1; i < channel.getNumberOfDarkPixels(); ++i) 
		{
			temp[i] = (120.0 + (generator.nextGaussian() * 5.0));
		}
		break;

	  case INCREASING_SPECTRUM:

		for (int i = 0; i < numberOfPixels; i++)
		{
		    	temp[i] = i;
		}
		break;

	    case RANDOM_SPECTRUM:

		for (int i = 0; i < numberOfPixels; i++)
		{
		    	// maxIntensity / 4 is integer division: 4095 gives 1023. Values are centred on 0,
		    	// so they may be negative.
		    	temp[i] = generator.nextGaussian() * (maxIntensity / 4);
		}
		break;
	}

	return temp;

    }

    /**
     * The counts are stored on both the spectrometer and the CCD fields, then pushed into the
     * channel. Without fixNumberOfPixels the channel keeps its old counts, and getPixelValues
     * would loop over the wrong range.
     */
    public void setNumberOfPixels(int pixels, int dark)
		    throws IOException
    {
	numberOfCCDPixels = pixels;
	numberOfDarkCCDPixels = dark;
	numberOfPixels     = pixels;
	numberOfDarkPixels = dark;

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
					getIntegrationTimeBase()
					);

	channel.generateMetadata(spectrumBase, 0);
	channel.fixNumberOfPixels();
    }

    public void setSpectrumType(int type)
    {
	// Only 0..3 are valid spectrum types. Any other value falls back to the blackbody spectrum
	// instead of being rejected.
	if ((type >= 0) && (type <= 3))
	    spectrumType = type;
	else
	    spectrumType = BLACKBODY_SPECTRUM;
    }

    public String getTest(String test)
    {
	return "This is a test of the simulation: " + test;
    }

    public String getSerialNumber() throws IOException
    {
	return "0000";
    }

    public String getFirmwareVersion() throws IOException
    {
	firmwareVersion = "0000";
	return firmwareVersion;
    }

    /**
     * The first call always stores the state. Later calls with an unchanged state return early.
     */
    public void setStrobeEnable(boolean strobe)
         throws IOException
    /*
    ** NAME
    **	setStrobeEnable
    **
    ** PURPOSE
    **	Enable/disable strobe.
    **
    ** INPUTS
    **	strobe - true to generate continuous strobe pulses, otherwise
    **		 false
    **
    ** OUTPUTS
    **	NONE
    */
    {
	/*
	** Keep a copy of the last state set, and if there is no change
	** then do nothing. However, set the state the very first time
	** no matter what.
	*/
	if (strobeOn == null)
	{
		strobeOn = new Boolean(strobe);
	}
	else if (strobeOn.booleanValue() == strobe)
	{
		logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
		return;
	}

	if (strobe) strobeOn = Boolean.TRUE;
	else strobeOn = Boolean.FALSE;

        logger.fine("Strobe enabled: " + strobe);
    }

    public void setIntegrationTime(int intTime)
         throws IOException
    /*
    ** NAME
    **	setIntegrationTime
    **
    ** PURPOSE
    **	Specify the integration time to be used.
    **
    ** INPUTS
    **	intTime - integration time (us)
    **
    ** OUTPUTS
    **	NONE
    */
    {
	int maxTime = getIntegrationTimeMaximum();
	int minTime = getIntegrationTimeMinimum();

	// Stay within bounds
	if (intTime < minTime)
	{
		intTime = minTime;
	}
	else if (intTime > maxTime)
	{
		intTime = maxTime;
	}

	this.integrationTime = intTime;

	/*
	** Set integration time
	*/
        intTime /= getIntegrationTimeBase();
	logger.fine("Integration time set to: " + intTime);
    }
    
	protected void doStabilityScan(int numScans)
			throws IOException {
	}


    public void closeSpectrometer()
         throws IOException
    /*
    ** NAME
    **	closeSpectrometer
    **
    ** PURPOSE
    **	Close a USB spectrometer.
    **
    ** INPUTS
    **	NONE
    **
    ** OUTPUTS
    **	NONE
    */
    {

    }

    protected void finalize()
    /*
    ** NAME
    **	finalize
    **
    ** PURPOSE
    **	Perform any clean necessary.
    **
    ** INPUTS
    **	NONE
    **
    ** OUTPUTS
    **	NONE
    */
    {
    }

    public String getInfo(int slot)
                    throws IOException
    /*
    ** NAME
    **  getInfo()
    **
    ** PURPOSE
    **  Gets specific information from the spectrometer,
    **  based on the input slot.
    **
    ** INPUTS
    **  slot  - the slot of the information of interest.
    **
    ** OUTPUTS
    **  value  - the information of interest.
    */
    {
        return "X";
    }

	public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
	{
		return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
	}

	public void writeWavelengthCoefficientsToSpectrometer(
			Coefficients[] coefficients) throws IOException {
		wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
	}

	public Coefficients[] getWavelengthCalibrationCoefficients() {
		return wavelength.getWavelengthCalibrationCoefficients();
	}

	public void setWavelengthCalibrationCoefficients(
			Coefficients[] coefficients) {
		wavelength.setWavelengthCalibrationCoefficients(coefficients);
	}

	public double[] getWavelengths(int index) {
		return wavelength.getWavelengths(index);
	}

	public void setWavelengths(double[] wl, int index) {
		wavelength.setWavelengths(wl, index);
	}

}
