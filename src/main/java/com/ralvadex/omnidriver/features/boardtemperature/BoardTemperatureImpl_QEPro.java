/*
 * Reads the QE Pro board temperature by sending query 0x400001 with payload byte 2 to the QEPro
 * object, in place of the parent's bulk-endpoint exchange. The first four reply bytes are read as
 * float bits. The endpoint descriptors and GUI class name come unchanged from
 * BoardTemperatureImpl.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BoardTemperatureImpl_QEPro extends BoardTemperatureImpl {
	
	protected QEPro spectrometer;
	
	public BoardTemperatureImpl_QEPro( QEPro qepro, USBInterface usbInt ) {
		super( usbInt );
		spectrometer = qepro;
	}
	
	public double getBoardTemperatureCelsius() throws IOException {
		byte[] payload = new byte[ 1 ];
		payload[ 0 ] = 0x02;
		byte[] data = spectrometer.queryDevice( 0x400001, payload );
		// A missing reply or one shorter than four bytes throws IOException.
		if(( null == data ) || ( data.length < 4 ) )
			throw new IOException( "Failed to read temperature." );
		else {
			int asInt = ByteRoutines.makeDWord( data[ 3 ], data[ 2 ], data[ 1 ], data[ 0 ] );
			return Float.intBitsToFloat( asInt );
		}
	}
	
	private static String __extern__ = ""+
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getBoardTemperatureCelsius,()D\n"
		;;
	
}
