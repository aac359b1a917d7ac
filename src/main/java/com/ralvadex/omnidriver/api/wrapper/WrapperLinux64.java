/*
 * Exposes spectrometer control through index-based calls over a shared list of
 * SpectrometerAssembly objects. openAllSpectrometers fills that list from
 * SpectrometerFactory.getAllSpectrometersLinux64, so it has to run before getSerialNumber,
 * setIntegrationTime or getSpectrum. Those calls look up an assembly by spectrometerIndex and
 * throw when the index is outside the list. getSpectrum asks the assembly's spectral processor for
 * a Spectrum, writes saturation, timeout and validity flags for the channel back onto the
 * assembly, and returns zeros instead of throwing when acquisition fails. Caught errors are kept
 * in lastException rather than rethrown, and the __extern__ string lists each public method with
 * its JVM type descriptor.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.highrestiming.HighResTimeStamp;
import com.ralvadex.omnidriver.constants.USBProductInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerAssembly;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class WrapperLinux64 
{
	//---------------------------------------------------------------------
	// Class Private Constant Declarations
	//
	private static final String API_VERSION = "1.65";
	private static final int BUILD_NUMBER = 1650;
	
	//---------------------------------------------------------------------
	// Variable Declarations
	//
	CopyOnWriteArrayList spectrometerAssemblyCollection = new CopyOnWriteArrayList( new ArrayList() );  // holds SpectrometerAssembly objects
	int numberOfSpectraAcquired;
	private WrapperExtensions wrapperExtensions;
	boolean stopCollectingSpectra;
	private Spectrum[] spectrumBuffer;
	private boolean[] isSaturatedBuffer;
	HighResTimeStamp[] timeStampBuffer;
	boolean keyIsInserted = false;
	/**
	 * Holds the most recent exception caught by openAllSpectrometers, getSerialNumber, getSpectrum
	 * or getSpectrumRaw. Each catch overwrites it and no method here clears it, so read it right
	 * after the call that reported failure.
	 */
	public Exception lastException;
	int privilegeLevel = 0;
	boolean dragonIsAccessible = false;
	
	/**
	 * When true, getSpectrum hands the call to getSpectrumRaw; the constructor starts it false.
	 */
	boolean rawSpectrumMode;	
	
	//---------------------------------------------------------------------
	// Constructors
	//
	public WrapperLinux64()
	{
        lastException = null;
        
        spectrumBuffer = null;
        isSaturatedBuffer = null;
        timeStampBuffer = null;
        numberOfSpectraAcquired = 0;
        rawSpectrumMode = false;
	}
	
	public void test1()
	{
		System.out.println( "test1 was invoked" );
	}
	
	public void test2( int var )
	{
		int jj = var;
		System.out.println( "var = " + var );
	}
	
	public void test3( String mystr ) 
	{
		System.out.println( "mystr = " + mystr );
	}
	
	public String test4()
	{
		String mystr = "abc";
		System.out.println( "test 4 was invoked.  returning string \"" + mystr + "\"" );
		return mystr;
	}
	
	public int test5()
	{
		return 137;
	}
	
	public void test6()
	{
		SecurityManager sm = System.getSecurityManager();
		
		// Prints only when a security manager is installed; otherwise the method does nothing
		// visible.
		if ( sm != null )
			System.out.println( "test6: Security Manager gotten successfully" );
	}

	public void test7()
	{
		Class clazz = null;
		USBSpectrometer s = null;
		USBProductInfo[] products = USBProductInfo.products.values().toArray(new USBProductInfo[0]);
		try
		{
			// If the products map is empty, products[0] throws inside the try, where the exception
			// is caught and printed like any other failure.
			clazz = Class.forName( products[0].className );
			// newInstance needs an accessible no-argument constructor; failures to load, construct
			// or cast to USBSpectrometer all end in the catch and are only printed.
			s = (USBSpectrometer)clazz.newInstance();
		}
		catch ( Exception exception )
		{
			System.out.println( exception );
		}
	}

	public void test8()
	{
		try
		{
			int jj = 1;
			System.out.println( "test8: about to instantiate HR4000" );
			// The new instance is dropped; the call shows whether construction succeeds, and an
			// IOException is printed rather than rethrown.
			new HR4000();
			System.out.println( "test8: HR4000 has been instantiated successfully" );
			++jj;
		} catch ( IOException ex )
		{
			ex.printStackTrace();
		}
	}
	
	//---------------------------------------------------------------------------
	// name: openAllSpectrometers
	// signature: int openAllSpectrometers();
	// parameters: none
	// returns: number of spectrometers, or -1 on exception.
	//
	public int openAllSpectrometers()
	{
		try
		{
			// Any non-network spectrometer already in the list means devices were opened before,
			// so the current count is returned without asking the factory again; e.g. a list of
			// two with a USB unit at index 0 returns 2 at once. A list holding only network
			// spectrometers, or none, falls through and has the factory results appended after the
			// existing entries.
			for ( int index = 0; index < spectrometerAssemblyCollection.size(); index++ )
			{
				SpectrometerAssembly spectrometerAssembly = (SpectrometerAssembly)spectrometerAssemblyCollection.get( index );
				Spectrometer spectrometer = spectrometerAssembly.getSpectrometer();
			
				if ( false == spectrometer.isNetworkSpectrometer() )
					return spectrometerAssemblyCollection.size();
			}

			System.out.println( "WrapperLinux64.openAllSpectrometers: about to call SpectrometerFactory.getAllSpectrometersLinux64()" );
			Spectrometer [] spectrometerArray = SpectrometerFactory.getAllSpectrometersLinux64();
			for ( int index = 0; index < spectrometerArray.length; index++ )
				spectrometerAssemblyCollection.add( new SpectrometerAssembly( spectrometerArray[index] ) );
		
			return spectrometerAssemblyCollection.size();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			// -1 keeps failure apart from a real count of 0; the cause stays in lastException.
			return -1;
		}
	}
	
	//---------------------------------------------------------------------------
	// name: getSerialNumber
	// signature: String getSerialNumber( int spectrometerIndex );
	// parameters: spectrometerIndex is within [0, < number of spectrometers ]
	// returns: 'Not Found' on exception, or serial number of specified spectrometer.
	//
	public String getSerialNumber( int spectrometerIndex )
	{
		String str;
		// The lookup and cast happen before the try, so a bad index, or a spectrometer that is not
		// a USBSpectrometer, throws to the caller instead of yielding Not Found.
		USBSpectrometer usb = (USBSpectrometer)((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer();
		try
		{
			str = usb.getSerialNumber();
		}
		catch ( Exception ee )
		{
			lastException = ee;
			str = "Not Found";
		}

		return str;
	}

	//---------------------------------------------------------------------------
	// name: setIntegrationTime
	// signature: setIntegrationTime( int spectrometerIndex, int usec );
	// parameters: spectrometerIndex is within [0, < number of spectrometers ]
	//             integration time in microseconds
	// 
	public void setIntegrationTime( int spectrometerIndex, int usec )
	{
		// Uses channel 0.
		setIntegrationTime( spectrometerIndex, 0, usec );
	}
	
	//---------------------------------------------------------------------------
	// name: setIntegrationTime
	// signature: setIntegrationTime( int spectrometerIndex, int channelIndex, int usec );
	// parameters: spectrometerIndex is within [0, < maximum number of spectrometers ]
	//             channelIndex is within [0, < number of channels per spectrometer ]
	//             integration time in microseconds
	// 
	public void setIntegrationTime( int spectrometerIndex, int channelIndex, int usec )
	{
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectralProcessor( channelIndex ).setIntegrationTime( usec );
	}
	
	//---------------------------------------------------------------------------
	// name: getSpectrum
	// signature: double[] getSpectrum( int spectrometerIndex )
	// parameters: spectrometerIndex is within [0, < maximum number of spectrometers ]
	// return: an array of zeros if communication is not okay, else an array of doubles containing the spectrum
	//         with no wavelength or dark pixel data included
	// 
	// note: This method generates an exception if the specfied spectrometer is not open.
	//
	public double[] getSpectrum( int spectrometerIndex )
	{
		// Uses channel 0; a channel outside the assembly's range fails inside the overload below.
		return getSpectrum( spectrometerIndex, 0 );
	}
	
	public double[] getSpectrum( int spectrometerIndex, int channelIndex )
	{
		int numberOfPixels, numberOfDarkPixels;
		boolean timeoutOccurred;

		if ( rawSpectrumMode )
		{
			return getSpectrumRaw( spectrometerIndex, channelIndex );
		}
		
		// Both pixel counts are read before acquisition so that every zero-filled fallback below
		// has the same size as a real spectrum.
		numberOfPixels = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer().getNumberOfPixels();
		numberOfDarkPixels = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer().getNumberOfDarkPixels();
		// The saturation and timeout flags for this channel are cleared first, so a failed read
		// cannot leave the previous spectrum's flags in place.
		Spectrum ds = new Spectrum( numberOfPixels, numberOfDarkPixels );
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, false );
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setTimeoutState( channelIndex, false );
		
		try
		{
			// The processor fills ds and returns a Spectrum, which may be null; that case is
			// handled after the timeout check.
			ds = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectralProcessor( channelIndex ).getSpectrum(ds);
		}
		catch ( Exception ee )
		{
			lastException = ee;
			
			// check for spectrometer.isTimeout()
			
			timeoutOccurred = false;
			// Only a USBSpectrometer can report a timeout here; every other spectrometer type
			// records false.
			Spectrometer temporarySpectrometerReference = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer();
			if ( temporarySpectrometerReference instanceof USBSpectrometer )
				 timeoutOccurred = ((USBSpectrometer)temporarySpectrometerReference).isTimeout();
			
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setTimeoutState( channelIndex, timeoutOccurred );
			
			// A fresh Spectrum replaces whatever the failed call left behind. Its first
			// numberOfPixels values are set to 0.0, so the caller gets a zero array of the usual
			// size while validity is marked false.
			ds = new Spectrum( numberOfPixels, numberOfDarkPixels );
			
			double[] pixels = ds.getSpectrum();
			for ( int index = 0; index < numberOfPixels; index++ )
			{
				pixels[index] = 0.0;
			}
			
			ds.setSpectrum( pixels );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, false );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSpectrumValidity( channelIndex, false );

			return ds.getSpectrum();
		}
		
		// isTimeout
		
		timeoutOccurred = false;
		// Timeout is checked again after a normal return, because the processor call can finish
		// without throwing; a set flag discards the data.
		Spectrometer temporarySpectrometerReference = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer();
		if ( temporarySpectrometerReference instanceof USBSpectrometer )
			 timeoutOccurred = ((USBSpectrometer)temporarySpectrometerReference).isTimeout();
		
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setTimeoutState( channelIndex, timeoutOccurred );
		
		// A null or timed-out result takes the same zero-fill path as an exception, except that
		// lastException is left unchanged.
		if ( ds == null || timeoutOccurred )
		{
			ds = new Spectrum( numberOfPixels, numberOfDarkPixels );
			
			double[] pixels = ds.getSpectrum();
			for ( int index = 0; index < numberOfPixels; index++ )
			{
				pixels[index] = 0.0;
			}
			
			ds.setSpectrum( pixels );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, false );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSpectrumValidity( channelIndex, false );
			
			return ds.getSpectrum();
		}
		
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, ds.isSaturated() );
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSpectrumValidity( channelIndex, true );

		// Reached only after acquisition succeeded without a timeout; by this point validity is
		// true and saturation has been copied from ds.isSaturated.
		return ds.getSpectrum();
	}
		
	/**
	 * Follows the same flow as getSpectrum, but the size comes from getNumberOfRawPixels and the
	 * data from the processor's getSpectrumRaw. It sets saturation and validity but never checks
	 * or records timeout state, so a timeout surfaces only as an exception or a null result.
	 */
	private double[] getSpectrumRaw( int spectrometerIndex, int channelIndex )
	{
		int numberOfPixels, numberOfDarkPixels;

		numberOfPixels = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer().getNumberOfRawPixels();
		numberOfDarkPixels = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectrometer().getNumberOfDarkPixels();
		Spectrum ds = new Spectrum( numberOfPixels, numberOfDarkPixels );
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, false );
		
		try
		{
			ds = ((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).getSpectralProcessor( channelIndex ).getSpectrumRaw(ds);
		}
		catch ( Exception ee )
		{
			lastException = ee;
			
			ds = new Spectrum( numberOfPixels, numberOfDarkPixels );
			
			double[] pixels = ds.getSpectrum();
			for ( int index = 0; index < numberOfPixels; index++ )
			{
				pixels[index] = 0.0;
			}
			
			ds.setSpectrum( pixels );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, false );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSpectrumValidity( channelIndex, false );
			
			return ds.getSpectrum();
		}
		
		// A null result without an exception also yields zeros with validity false.
		if ( ds == null )
		{
			ds = new Spectrum( numberOfPixels, numberOfDarkPixels );
			
			double[] pixels = ds.getSpectrum();
			for ( int index = 0; index < numberOfPixels; index++ )
			{
				pixels[index] = 0.0;
			}
			
			ds.setSpectrum( pixels );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, false );
			((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSpectrumValidity( channelIndex, false );
			
			return ds.getSpectrum();
		}
		
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSaturationState( channelIndex, ds.isSaturated() );
		((SpectrometerAssembly)spectrometerAssemblyCollection.get( spectrometerIndex )).setSpectrumValidity( channelIndex, true );
		
		
		return ds.getSpectrum();
	}
	
	//---------------------------------------------------------------
	// Private Constant Declarations
	//
	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,()V\n" + 
		"test1,()V\n" + 
		"test2,(I)V\n" + 
		"test3,(Ljava/lang/String;)V\n" + 
		"test4,()Ljava/lang/String;\n" + 
		"test5,()I\n" +
		"test6,()V\n" +
		"test7,()V\n" +
		"test8,()V\n" +
		"openAllSpectrometers,()I\n" +
		"getSerialNumber,(I)Ljava/lang/String;\n" +
		"setIntegrationTime,(II)V\n" +
		"setIntegrationTime,(III)V\n" +
		"getSpectrum,(I)[D\n" +
		"getSpectrum,(II)[D\n";
}
