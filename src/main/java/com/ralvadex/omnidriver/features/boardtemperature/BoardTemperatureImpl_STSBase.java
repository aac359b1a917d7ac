/*
 * Reads the STS board temperature by sending query 0x400001 with payload byte 2 to the STSBase
 * object, the same request the QE Pro variant sends. The first four reply bytes are read as float
 * bits, and a null or shorter reply throws IOException. All other behaviour comes from
 * BoardTemperatureImpl.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BoardTemperatureImpl_STSBase extends BoardTemperatureImpl {
	
	protected STSBase spectrometer;
	
	public BoardTemperatureImpl_STSBase( STSBase sts, USBInterface usbInt ) {
		super( usbInt );
		spectrometer = sts;
	}
	
	public double getBoardTemperatureCelsius() throws IOException {
		byte[] payload = new byte[ 1 ];
		payload[ 0 ] = 0x02;
		byte[] data = spectrometer.queryDevice( 0x400001, payload );
		if(( null == data ) || ( data.length < 0x04 ))
			throw new IOException( "Failed to read temperature." );
		else {
			int asInt = ByteRoutines.makeDWord( data[ 3 ], data[ 2 ], data[ 1 ], data[ 0 ] );
			// The float is widened to a double on return.
			return Float.intBitsToFloat( asInt );
		}
	}
	
	private static String __extern__ = ""+
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getBoardTemperatureCelsius,()D\n"
		;;
}
