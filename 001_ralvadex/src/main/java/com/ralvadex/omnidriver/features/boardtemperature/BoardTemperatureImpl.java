/*
 * Reads the board temperature by writing a one-byte request to bulk OUT endpoint 1 and reading a
 * three-byte reply from endpoint 0x81, using descriptors built in the constructor. The request and
 * reply pass through the in and out buffers inherited from USBFeature, and both buffers stay
 * locked for the whole exchange. If the first reply byte is not 8, an IOException is thrown.
 * Otherwise bytes 2 and 1 are combined into a word and scaled into the returned value.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Board temperature implementation reading the temperature over the
 * low-speed USB endpoints.
 */
public class BoardTemperatureImpl extends USBFeature implements BoardTemperatureGUIProvider{
	
	/*------------------------------------*/
	// String Constants
	
	protected String featurePath =  "boardtemperature.BoardTemperaturePanel";
	
	/*------------------------------------*/
	// Class Constants
	
	private static final short DATA_OUT = 1;
	/**
	 * Endpoint address with the USB direction bit 0x80 set, so it names IN endpoint 1, the partner
	 * of DATA_OUT.
	 */
	private static final short LOW_SPEED_DATA_IN = 0x81;
	
	private static final short MAX_PACKET_SIZE = 512;
	
	/*------------------------------------*/
	// Class Variables
	
	public USBEndpointDescriptor dataOutEndPoint;
	/**
	 * Both descriptors are public and non-final, so a subclass constructor can replace them after
	 * this one runs.
	 */
	public USBEndpointDescriptor lowSpeedInEndPoint;
	
	/*------------------------------------*/
	// Constructors
	
	public BoardTemperatureImpl( USBInterface usbInt ){
		
		super( usbInt );
		dataOutEndPoint = new USBEndpointDescriptor(
			( byte )7, ( byte )5, DATA_OUT, ( byte )2, MAX_PACKET_SIZE, ( byte ) 0 );
		lowSpeedInEndPoint = new USBEndpointDescriptor(
			( byte )7, ( byte )5, LOW_SPEED_DATA_IN, ( byte )2, MAX_PACKET_SIZE, ( byte )0 );
	}

	/*------------------------------------*/
	// Public methods
	
	public double getBoardTemperatureCelsius() throws IOException {
		
		double value = -1.0;
				
		// Locks in before out; any other code that holds both buffers must take them in this same
		// order, or two threads can deadlock.
		synchronized( in ) {
			synchronized( out ){
				//read the temperature
				out[ 0 ] = 0x6c;
				usb.bulkOut( dataOutEndPoint, out, 1 );
				// Only three bytes are read: a status byte followed by the two bytes of the raw
				// reading.
				usb.bulkIn( lowSpeedInEndPoint, in, 3 );
				
				//there was a a problem reading the temperature
				//pass on the exception if thrown
				if( in[ 0 ] != 8 ){
					logger.warning("Invalid temperature response");
					throw new IOException( "Invalid temperature response" );
				}
				
				//calculate the temperature out of the byte array
				value = ByteRoutines.makeWord( in[ 2 ], in[ 1 ] );
				// Worked example: a raw word of 6400 gives 6400 × 0.003906 = 24.9984.
				value *= .003906;
				
				logger.fine( "Board Temperature: " + value );	
				return value;
			}
		}
	}
	
	
	
	public String[] getFeatureGUIClassnames() {	
		// Joins the inherited panelPath and featurePath with a dot, so a subclass that assigns
		// featurePath changes the returned name.
		return new String[]{ panelPath+"."+featurePath };
	}

	/**
	 * Lists the constructor and each public method with its JVM type descriptor, one per line
	 * after a header line.
	 */
	private static String __extern__ = ""+
		"__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getBoardTemperatureCelsius,()D\n"+
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		;;

}
