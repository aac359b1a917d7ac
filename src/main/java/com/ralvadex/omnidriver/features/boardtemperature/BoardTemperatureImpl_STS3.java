/*
 * Reads the STS3 board temperature through an OceanBinaryProtocolProvider, using query 0x1901 with
 * payload byte 0 in place of the parent's bulk exchange. The first four reply bytes are read as
 * float bits, and a null or shorter reply throws IOException.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BoardTemperatureImpl_STS3 extends BoardTemperatureImpl {
	
	protected OceanBinaryProtocolProvider device;
	
	public BoardTemperatureImpl_STS3( OceanBinaryProtocolProvider bn, USBInterface usb ){
		super( usb );
		device = bn;
	}
	
	public double getBoardTemperatureCelsius() throws IOException {
		byte[] payload = new byte[ 1 ];
		payload[ 0 ] = 0x00;
		byte[] data = device.queryDevice( 0x1901, payload );
		if(( null == data ) || ( data.length < 0x04 ))
			throw new IOException( "Failed to read temperature." );
		else {
			int asInt = ByteRoutines.makeDWord( data[ 3 ], data[ 2 ], data[ 1 ], data[ 0 ] );
			// Example: the bits 0x41C80000 become 25.0.
			return Float.intBitsToFloat( asInt );
		}
	}
	private static String __extern__ = ""+
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getBoardTemperatureCelsius,()D\n"
		;;
}
