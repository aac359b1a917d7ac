package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl_FX;
import com.ralvadex.omnidriver.features.buffer.DataBuffer;
import com.ralvadex.omnidriver.features.buffer.DataBufferImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigure;
import com.ralvadex.omnidriver.features.networkconfigure.NetworkConfigureImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.version.Version;
import com.ralvadex.omnidriver.features.version.VersionImpl;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Detector;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerAssembly;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.omnidriver.spectrometer.sts.STSBench;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Index-based front end over the attached spectrometers, the start of the library. The
 * spectrometerIndex every method takes is a position in spectrometerAssemblyCollection, in the
 * order entries were added; settings apply to channel 0. No method throws: a failure, a bad index
 * included, is stored in lastException and answered with an error value ("Not Found", -1, false,
 * null, or a spectrum of zeros marked invalid).
 */
public class Wrapper
{
	//---------------------------------------------------------------------
	// Class Private Constant Declarations
	//
	private static final String API_VERSION = "1.65";
	private static final String NOT_FOUND = "Not Found";

	//---------------------------------------------------------------------
	// Variable Declarations
	//
	CopyOnWriteArrayList spectrometerAssemblyCollection = new CopyOnWriteArrayList( new ArrayList() );  // holds SpectrometerAssembly objects
	private WrapperExtensions wrapperExtensions;
	boolean keyIsInserted = false;
	/**
	 * Holds only the most recent caught failure. Later failures overwrite it, and successful calls
	 * never clear it.
	 */
	public Exception lastException;
	int privilegeLevel = 0;
	/**
	 * When true, getSpectrum acquires raw spectra, sized by the raw pixel count.
	 */
	boolean rawSpectrumMode;

	//---------------------------------------------------------------------------
	// Spectrometers
	//
	/**
	 * Opens every attached spectrometer that SpectrometerFactory finds, after any already listed.
	 * @return number of spectrometers, or -1 on exception
	 */
	public int openAllSpectrometers()
	{
		try
		{
			// If any non-network spectrometer is already listed, the devices were opened before:
			// return the current count without rescanning.
			for ( int index = 0; index < spectrometerAssemblyCollection.size(); index++ )
			{
				if ( false == getSpectrometer( index ).isNetworkSpectrometer() )
					return spectrometerAssemblyCollection.size();
			}

			Spectrometer [] spectrometerArray = SpectrometerFactory.getAllSpectrometers();
			for ( int index = 0; index < spectrometerArray.length; index++ )
				spectrometerAssemblyCollection.add( new SpectrometerAssembly( spectrometerArray[index] ) );

			return spectrometerAssemblyCollection.size();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	/**
	 * Closes every spectrometer and empties the list, so indexes start again at 0.
	 */
	public void closeAllSpectrometers()
	{
		for ( int index = 0; index < spectrometerAssemblyCollection.size(); index++ )
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( index )).closeSpectrometer();
		spectrometerAssemblyCollection.clear();
	}

	public int getNumberOfSpectrometersFound()
	{
		return spectrometerAssemblyCollection.size();
	}

	public String getApiVersion()
	{
		return API_VERSION;
	}

	/**
	 * @return the extensions, bound to this wrapper's spectrometers and key state
	 */
	public WrapperExtensions getWrapperExtensions()
	{
		if ( null == wrapperExtensions )
		{
			wrapperExtensions = new WrapperExtensions();
			wrapperExtensions.setWrapper( this );
		}
		return wrapperExtensions;
	}

	/**
	 * Inserts a key that unlocks the calls WrapperExtensions guards (keyIsInserted, privilegeLevel)
	 * and the EEPROM writes. A key is accepted only if this build can verify it, and it holds no key
	 * to verify against: every key is refused, keyIsInserted stays false and the guarded calls
	 * answer as they do without a key.
	 */
	public void insertKey( String key )
	{
		keyIsInserted = false;
		lastException = new Exception( "key not accepted" );
	}

	//---------------------------------------------------------------------------
	// Identity: "Not Found" on exception
	//
	public String getName( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getName();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return NOT_FOUND;
		}
	}

	public String getSerialNumber( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getSerialNumber();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return NOT_FOUND;
		}
	}

	public String getFirmwareVersion( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getFirmwareVersion();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return NOT_FOUND;
		}
	}

	/**
	 * @return the model that the firmware version names in its first word (for example
	 *   "Flame-NIR128 ..."), or the spectrometer's name when the version is a bare number
	 */
	public String getFirmwareModel( int spectrometerIndex )
	{
		try
		{
			String[] words = getSpectrometer( spectrometerIndex ).getFirmwareVersion().split( " " );
			return ( words.length > 1 ) ? words[0] : getSpectrometer( spectrometerIndex ).getName();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return NOT_FOUND;
		}
	}

	//---------------------------------------------------------------------------
	// Acquisition parameters (channel 0): -1 on exception
	//
	/**
	 * @return integration time in microseconds that the next getSpectrum uses
	 */
	public int getIntegrationTime( int spectrometerIndex )
	{
		try
		{
			return getProcessor( spectrometerIndex ).getIntegrationTime();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	/**
	 * @param usec integration time in microseconds; the spectrometer takes it at the next getSpectrum
	 */
	public void setIntegrationTime( int spectrometerIndex, int usec )
	{
		try
		{
			getProcessor( spectrometerIndex ).setIntegrationTime( usec );
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	public int getMinimumIntegrationTime( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getIntegrationTimeMinimum();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	public int getMaximumIntegrationTime( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getIntegrationTimeMaximum();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	public int getIntegrationStepIncrement( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getIntegrationTimeIncrement();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	public int getMaximumIntensity( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getMaxIntensity();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	public int getNumberOfPixels( int spectrometerIndex )
	{
		try
		{
			return getSpectrometer( spectrometerIndex ).getNumberOfPixels();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	public int getScansToAverage( int spectrometerIndex )
	{
		try
		{
			return getProcessor( spectrometerIndex ).getScansToAverage();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return -1;
		}
	}

	public void setScansToAverage( int spectrometerIndex, int numberOfScansToAverage )
	{
		try
		{
			getProcessor( spectrometerIndex ).setScansToAverage( numberOfScansToAverage );
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	/**
	 * @param enable 1 turns electrical dark correction on, 0 off
	 */
	public void setCorrectForElectricalDark( int spectrometerIndex, int enable )
	{
		try
		{
			getProcessor( spectrometerIndex ).setCorrectForElectricalDark( 0 != enable );
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	/**
	 * @param enable 1 turns the strobe/lamp signal on, 0 off
	 */
	public void setStrobeEnable( int spectrometerIndex, int enable )
	{
		try
		{
			getProcessor( spectrometerIndex ).setStrobeEnable( 0 != enable );
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	/**
	 * @param mode trigger mode the spectrometer takes at the next getSpectrum (0 = normal)
	 */
	public void setExternalTriggerMode( int spectrometerIndex, int mode )
	{
		try
		{
			getProcessor( spectrometerIndex ).setExternalTriggerMode( mode );
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	/**
	 * @param timeoutMilliseconds how long a USB read waits before getSpectrum gives up
	 */
	public void setTimeout( int spectrometerIndex, int timeoutMilliseconds )
	{
		try
		{
			getProcessor( spectrometerIndex ).setTimeout( timeoutMilliseconds );
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	//---------------------------------------------------------------------------
	// Spectra
	//
	/**
	 * @return the spectrum of channel 0 (no wavelength or dark pixel data); on failure or timeout
	 *   an array of zeros, with isSpectrumValid false
	 */
	public double[] getSpectrum( int spectrometerIndex )
	{
		SpectrometerAssembly assembly;
		Spectrometer spectrometer;
		int numberOfPixels;
		Spectrum ds;
		boolean timeoutOccurred;

		try
		{
			assembly = (SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex );
			spectrometer = assembly.getSpectrometer();
			numberOfPixels = rawSpectrumMode ? spectrometer.getNumberOfRawPixels() : spectrometer.getNumberOfPixels();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return new double[0];
		}

		// Saturation and timeout flags are reset first, so no failure leaves the previous call's state.
		assembly.setSaturationState( 0, false );
		assembly.setTimeoutState( 0, false );
		try
		{
			ds = new Spectrum( numberOfPixels, spectrometer.getNumberOfDarkPixels() );
			SpectralProcessor processor = assembly.getSpectralProcessor( 0 );
			ds = rawSpectrumMode ? processor.getSpectrumRaw( ds ) : processor.getSpectrum( ds );
		}
		catch ( Exception ee )
		{
			lastException = ee;
			ds = null;
		}

		// A call can return without an exception and still have timed out.
		timeoutOccurred = ( spectrometer instanceof USBSpectrometer ) && ((USBSpectrometer)spectrometer).isTimeout();
		assembly.setTimeoutState( 0, timeoutOccurred );

		if ( null == ds || timeoutOccurred )
		{
			assembly.setSpectrumValidity( 0, false );
			return new double[numberOfPixels];
		}

		assembly.setSaturationState( 0, ds.isSaturated() );
		assembly.setSpectrumValidity( 0, true );
		return ds.getSpectrum();
	}

	/**
	 * @return whether the last getSpectrum gave a real spectrum; false for a bad index
	 */
	public boolean isSpectrumValid( int spectrometerIndex )
	{
		try
		{
			return getAssembly( spectrometerIndex ).isSpectrumValid( 0 );
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return false;
		}
	}

	/**
	 * @return whether the last getSpectrum timed out; false for a bad index
	 */
	public boolean isTimeout( int spectrometerIndex )
	{
		try
		{
			return getAssembly( spectrometerIndex ).getTimeoutState( 0 );
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return false;
		}
	}

	/**
	 * @return one wavelength (nm) per pixel from the calibration held for channel 0, or null
	 */
	public double[] getWavelengths( int spectrometerIndex )
	{
		try
		{
			return getAssembly( spectrometerIndex ).getChannel( 0 ).getAllWavelengths();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return null;
		}
	}

	//---------------------------------------------------------------------------
	// Calibration coefficients (channel 0): null on exception
	//
	/**
	 * Reads the coefficients stored in the spectrometer; they also replace those held for channel 0.
	 */
	public Coefficients getCalibrationCoefficientsFromEEProm( int spectrometerIndex )
	{
		try
		{
			SpectrometerChannel channel = getAssembly( spectrometerIndex ).getChannel( 0 );
			channel.getCoefficientsFromSpectrometer();
			return new Coefficients( channel.getCoefficients() );
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return null;
		}
	}

	/**
	 * @return a copy of the coefficients held for channel 0, without reading the spectrometer
	 */
	public Coefficients getCalibrationCoefficientsFromBuffer( int spectrometerIndex )
	{
		try
		{
			return new Coefficients( getAssembly( spectrometerIndex ).getChannel( 0 ).getCoefficients() );
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return null;
		}
	}

	/**
	 * Writes the chosen groups of terms to the spectrometer's EEPROM and to the coefficients held
	 * for channel 0. Needs the key at privilege level 0: without it nothing is written and
	 * lastException says "key not inserted".
	 */
	public void setCalibrationCoefficientsIntoEEProm( int spectrometerIndex, Coefficients coefficients,
		boolean wavelengthCoefficients, boolean strayLightCoefficient, boolean nonlinearityCoefficients )
	{
		if ( false == keyIsInserted || 0 != privilegeLevel )
		{
			lastException = new Exception( "key not inserted" );
			return;
		}
		try
		{
			SpectrometerChannel channel = getAssembly( spectrometerIndex ).getChannel( 0 );
			Coefficients held = channel.getCoefficients();
			if ( wavelengthCoefficients )
			{
				held.setWlCoefficients( coefficients.getWlCoefficients() );
				channel.setWavelengthCalibration();
			}
			if ( strayLightCoefficient )
			{
				held.setStrayLight( coefficients.getStrayLight(), coefficients.getStrayLightSlope() );
				channel.setStrayLightCorrection();
			}
			if ( nonlinearityCoefficients )
			{
				held.setNlCoefficients( coefficients.getNlCoefficients() );
				held.setNlOrder( coefficients.getNlOrder() );
				channel.setNonlinearityCoefficients();
			}
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
	}

	//---------------------------------------------------------------------------
	// STS bench and detector: null/false for other spectrometers or on exception
	//
	/**
	 * @return the bench read from the STS; changes to it are written by saveSTSConfiguration
	 */
	public STSBench getSTSBench( int spectrometerIndex )
	{
		try
		{
			Configuration configuration = getSTSConfiguration( spectrometerIndex );
			return ( null == configuration ) ? null : (STSBench)configuration.getBench();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return null;
		}
	}

	/**
	 * @param detectorIndex the STS has one detector, 0
	 * @return the detector read from the STS; changes to it are written by saveSTSConfiguration
	 */
	public Detector getDetector( int spectrometerIndex, int detectorIndex )
	{
		try
		{
			Configuration configuration = getSTSConfiguration( spectrometerIndex );
			return ( null == configuration || 0 != detectorIndex ) ? null : configuration.getDetector();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return null;
		}
	}

	/**
	 * Writes the bench and detector values to the STS.
	 * @return true when written
	 */
	public boolean saveSTSConfiguration( int spectrometerIndex )
	{
		try
		{
			Configuration configuration = getSTSConfiguration( spectrometerIndex );
			if ( null == configuration )
				return false;
			configuration.setConfigurationToSpectrometer();
			return true;
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return false;
		}
	}

	//---------------------------------------------------------------------------
	// Feature controllers from the spectrometer's feature map: null/false if absent or on exception
	//
	public boolean isFeatureSupportedVersion( int spectrometerIndex )
	{
		return null != getFeatureControllerVersion( spectrometerIndex );
	}

	public Version getFeatureControllerVersion( int spectrometerIndex )
	{
		return (Version)getFeatureController( spectrometerIndex, VersionImpl.class );
	}

	public boolean isFeatureSupportedBoardTemperature( int spectrometerIndex )
	{
		return null != getFeatureControllerBoardTemperature( spectrometerIndex );
	}

	/**
	 * FX-type spectrometers file their board temperature under BoardTemperatureImpl_FX.
	 */
	public BoardTemperature getFeatureControllerBoardTemperature( int spectrometerIndex )
	{
		Object featureController = getFeatureController( spectrometerIndex, BoardTemperatureImpl.class );
		return (BoardTemperature)( null != featureController ? featureController : getFeatureController( spectrometerIndex, BoardTemperatureImpl_FX.class ) );
	}

	public boolean isFeatureSupportedContinuousStrobe( int spectrometerIndex )
	{
		return null != getFeatureControllerContinuousStrobe( spectrometerIndex );
	}

	public ContinuousStrobe getFeatureControllerContinuousStrobe( int spectrometerIndex )
	{
		return (ContinuousStrobe)getFeatureController( spectrometerIndex, ContinuousStrobeImpl.class );
	}

	public boolean isFeatureSupportedDataBuffer( int spectrometerIndex )
	{
		return null != getFeatureControllerDataBuffer( spectrometerIndex );
	}

	public DataBuffer getFeatureControllerDataBuffer( int spectrometerIndex )
	{
		return (DataBuffer)getFeatureController( spectrometerIndex, DataBufferImpl.class );
	}

	public boolean isFeatureSupportedGPIO( int spectrometerIndex )
	{
		return null != getFeatureControllerGPIO( spectrometerIndex );
	}

	public GPIO getFeatureControllerGPIO( int spectrometerIndex )
	{
		return (GPIO)getFeatureController( spectrometerIndex, GPIOImpl.class );
	}

	public boolean isFeatureSupportedNetworkConfigure( int spectrometerIndex )
	{
		return null != getFeatureControllerNetworkConfigure( spectrometerIndex );
	}

	public NetworkConfigure getFeatureControllerNetworkConfigure( int spectrometerIndex )
	{
		return (NetworkConfigure)getFeatureController( spectrometerIndex, NetworkConfigureImpl.class );
	}

	public boolean isFeatureSupportedSingleStrobe( int spectrometerIndex )
	{
		return null != getFeatureControllerSingleStrobe( spectrometerIndex );
	}

	public SingleStrobe getFeatureControllerSingleStrobe( int spectrometerIndex )
	{
		return (SingleStrobe)getFeatureController( spectrometerIndex, SingleStrobeImpl.class );
	}

	public boolean isFeatureSupportedThermoElectric( int spectrometerIndex )
	{
		return null != getFeatureControllerThermoElectric( spectrometerIndex );
	}

	public ThermoElectric getFeatureControllerThermoElectric( int spectrometerIndex )
	{
		return (ThermoElectric)getFeatureController( spectrometerIndex, ThermoElectricImpl.class );
	}

	public boolean isFeatureSupported_UV_VIS_LightSource( int spectrometerIndex )
	{
		return null != getFeatureController_UV_VIS_LightSource( spectrometerIndex );
	}

	/**
	 * The UV/VIS light source is not a feature controller of its own: it is the first plug-in of
	 * the plug-in provider that is one.
	 */
	public UV_VIS_LightSource getFeatureController_UV_VIS_LightSource( int spectrometerIndex )
	{
		try
		{
			PlugInProviderImpl pluginProvider = (PlugInProviderImpl)getFeatureController( spectrometerIndex, PlugInProviderImpl.class );
			SpectrometerPlugIn[] spectrometerPluginArray = ( null == pluginProvider ) ? new SpectrometerPlugIn[0] : pluginProvider.getPlugIns();
			for ( int index = 0; index < spectrometerPluginArray.length; index++ )
			{
				if ( spectrometerPluginArray[index] instanceof UV_VIS_LightSource )
					return (UV_VIS_LightSource)spectrometerPluginArray[index];
			}
		}
		catch ( Exception ee )
		{
			lastException = ee;
		}
		return null;
	}

	//---------------------------------------------------------------------------
	// Private helpers: a bad index throws IndexOutOfBoundsException to the caller's catch
	//
	private SpectrometerAssembly getAssembly( int spectrometerIndex )
	{
		return (SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex );
	}

	private Spectrometer getSpectrometer( int spectrometerIndex )
	{
		return getAssembly( spectrometerIndex ).getSpectrometer();
	}

	private SpectralProcessor getProcessor( int spectrometerIndex )
	{
		return getAssembly( spectrometerIndex ).getSpectralProcessor( 0 );
	}

	/**
	 * @param featureClass the Impl class the spectrometer files the feature under
	 * @return the feature controller, or null if the spectrometer has none or on exception
	 */
	private Object getFeatureController( int spectrometerIndex, Class featureClass )
	{
		try
		{
			return ((USBSpectrometer)getSpectrometer( spectrometerIndex )).getFeatureController( featureClass );
		}
		catch ( Exception ee )
		{
			lastException = ee;
			return null;
		}
	}

	/**
	 * @return the configuration the STS read when it was opened, so the bench and detector handed
	 * out are the ones saveSTSConfiguration writes; null for any other spectrometer
	 */
	private Configuration getSTSConfiguration( int spectrometerIndex ) throws Exception
	{
		Spectrometer spectrometer = getSpectrometer( spectrometerIndex );
		return ( spectrometer instanceof STS ) ? spectrometer.getConfiguration() : null;
	}
}
