/*
 * Reads board and detector temperatures through an OceanBinaryProtocolProvider with one query
 * code, 0x400001; a one-byte payload of 0 selects the board and 1 selects the detector. Each reply
 * must hold at least four bytes. These are passed to makeDWord in reverse index order and read as
 * the bit pattern of a float. The USBInterface is only passed to the superclass.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BoardTemperatureImpl_FX extends USBFeature implements BoardTemperatureFX {
	
	protected OceanBinaryProtocolProvider device;
	
	/**
	 * Constructor.
	 * @param flame An object to query the device.
	 * @param usbInt An object to access the low-level USB data.
	 */
	public BoardTemperatureImpl_FX( 
			OceanBinaryProtocolProvider flame, 
			USBInterface usbInt ){
		
		super( usbInt );
		device = flame;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature#getBoardTemperatureCelsius()
	 */
	public double getBoardTemperatureCelsius() throws IOException {
		byte[] payload = new byte[ 1 ];
		payload[ 0 ] = 0;
		
		// Any reply bytes beyond the first four are ignored.
		byte[] data = device.queryDevice( 0x400001, payload );
		
		if(( null == data ) || ( data.length < 0x04 ))
			throw new IOException( "Failed to read temperature." );
		else {
			int asInt = ByteRoutines.makeDWord( data[ 3 ], data[ 2 ], data[ 1 ], data[ 0 ] );
			// Example: the bits 0x41C80000 give 25.0f, widened to the double 25.0.
			return Float.intBitsToFloat( asInt );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureFX#getDetectorTemperatureCelsius()
	 */
	public double getDetectorTemperatureCelsius() throws IOException {
		byte[] payload = new byte[ 1 ];
		// This selector byte is the only difference from the board read.
		payload[ 0 ] = 1;
		
		byte[] data = device.queryDevice( 0x400001, payload );
		
		if(( null == data ) || ( data.length < 0x04 ))
			throw new IOException( "Failed to read temperature." );
		else {
			int asInt = ByteRoutines.makeDWord( data[ 3 ], data[ 2 ], data[ 1 ], data[ 0 ] );
			return Float.intBitsToFloat( asInt );
		}

	}
	
	private static String __extern__ = ""+
	"__extern__\n"+
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
	"getBoardTemperatureCelsius,()D\n"+
	"getDetectorTemperatureCelsius,()D\n"
	;;
}
