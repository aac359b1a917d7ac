package com.ralvadex.omnidriver.features.detectortemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
	<code>DetectorTemperatureImpl_STS</code> reads the detector temperature
	of an STS device.
*/
public class DetectorTemperatureImpl_STS
extends DetectorTemperatureImpl
{
	protected STS spectrometer ;
	
	/**
		<code>DetectorTemperatureImpl_STS</code> ctor.
		
		@param	STS sts
		@param	USBInterface usbInt
	*/
	public DetectorTemperatureImpl_STS( STS sts, USBInterface usbInt ) { 
	
		super( usbInt ) ; 
		// Temperature queries go through this STS reference, not through the USB interface passed
		// to the base class.
		spectrometer = sts ;
	}
	
	/**
		<code>getDetectorTemperatureCelsius</code> Returns the current
		detector temperature in degrees Celsius.
		
		@return double
		@throws IOException
	*/
	public double getDetectorTemperatureCelsius() throws IOException {
	
		// Every path below either assigns a value or throws, so NaN is never actually returned.
		double temp = Double.NaN ;
	
		final byte[] startPulse = { 0 } ;
		// The request carries a single zero byte as its payload.
		byte[] result = spectrometer.queryDevice( 0x400001, startPulse ) ;
		// A null reply or one shorter than four bytes throws IOException. Bytes after the fourth
		// are ignored.
		if (( null != result ) && ( result.length >= 4 )) {
		
			/* Temperature comes back as a 4-byte float */
			int tempInt = ByteRoutines.makeDWord( result[3], result[2], result[1], result[0] ) ;
			// The 32 bits are reinterpreted as an IEEE 754 float, not converted numerically. For
			// example, bits 0x41C80000 give 25.0. Widening to double is exact.
			temp = Float.intBitsToFloat( tempInt ) ;
		}
		else { throw new IOException( "Failed to read temperature." ) ; }
		
		return( temp ) ;
	}
	
	/*******************************************************************************
	*	
	*	ANT EXTERN START
	*
	*******************************************************************************/
	private static String __extern__ =
		"__extern__\n"
		+	"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+	"getDetectorTemperatureCelsius,()D\n"
		;

}
