/*
 * Reads the QE65000 board temperature with the same bulk exchange as BoardTemperatureImpl. It
 * sends a one-byte request on OUT endpoint 1, reads the reply from IN endpoint 0x81, checks that
 * the first byte is 8, and scales bytes 2 and 1 by 0.003906. The only difference is the reply
 * length: six bytes are read instead of three, and only the first three are used. The constructor
 * rebuilds both endpoint descriptors with the parent's arguments, which replaces the parent's
 * objects.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Board temperature implementation for the QE65000.
 */
public class BoardTemperatureImpl_QE65000 extends BoardTemperatureImpl {
	
	/*------------------------------------*/
	// Class Constants
	
	private static final short DATA_OUT = 1;
	private static final short LOW_SPEED_DATA_IN = 0x81;
	
	private static final short MAX_PACKET_SIZE = 512;
	
	
	/*------------------------------------*/
	// Constructors
	
	public BoardTemperatureImpl_QE65000( USBInterface usbInt ){
		
		super( usbInt );
		dataOutEndPoint = new USBEndpointDescriptor(
			( byte )7, ( byte )5, DATA_OUT, ( byte )2, MAX_PACKET_SIZE, ( byte ) 0 );
		lowSpeedInEndPoint = new USBEndpointDescriptor(
			( byte )7, ( byte )5, LOW_SPEED_DATA_IN, ( byte )2, MAX_PACKET_SIZE, ( byte )0 );
	}

	/*------------------------------------*/
	// Public methods
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.boardtemperature.BoardTemperatureImpl#getBoardTemperatureCelsius()
	 */
	public double getBoardTemperatureCelsius() throws IOException {
		
		double value = -1.0;
				
		synchronized( in ) {
			synchronized( out ){
				//read the temperature
				out[ 0 ] = 0x6c;
				usb.bulkOut( dataOutEndPoint, out, 1 );
				// Six bytes are requested; bytes 3 to 5 land in the shared in buffer but this
				// method never reads them.
				usb.bulkIn( lowSpeedInEndPoint, in, 6 );
				
				//there was a a problem reading the temperature
				//pass on the exception if thrown
				if( in[ 0 ] != 8 ){
					logger.warning("Invalid temperature response");
					throw new IOException( "Invalid temperature response" );
				}
				
				//calculate the temperature out of the byte array
				value = ByteRoutines.makeWord( in[ 2 ], in[ 1 ] );
				// Same scale as the parent: a raw word of 256 gives 256 × 0.003906 = 0.999936.
				value *= .003906;
				
				logger.fine( "Board Temperature: " + value );	
				return value;
			}
		}
	}

	public String[] getFeatureGUIClassnames() {	
		// Same body as the inherited method, so the panel class name returned is the same.
		return new String[]{ panelPath+"."+featurePath };
	}

	private static String __extern__ = ""+
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getBoardTemperatureCelsius,()D\n"+
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		;;
}
