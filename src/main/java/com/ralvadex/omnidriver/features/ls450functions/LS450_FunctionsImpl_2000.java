package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Implements {@link LS450_Functions} for 
 * USB2000-based spectrometers interfaced to an LS-450
 * controller board.
 * 
 */
public class LS450_FunctionsImpl_2000
	extends LS450_FunctionsImpl
{
	/*                     Constants                                         */
	private static final short DATA_OUT = 0x02;
	/**
	 * Endpoint 7 with the USB IN bit 0x80 set.
	 */
	private static final short LOW_SPEED_DATA_IN = 0x87;
	private static final short MAX_PACKET_SIZE = 64;
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs an <CODE>LS450_FunctionsImpl_2000</CODE> object from a 
	 * <CODE>USBInterface</CODE> object.
	 * @param usb A <CODE>USBInterface</CODE> object.
	 * @throws IOException from loading the coefficients from the EEPROM
	 */
	public LS450_FunctionsImpl_2000 (
		USBInterface usb, 
		SpectrometerPlugIn plugin) 
		throws IOException 
	{
		super(usb, plugin);
		// descriptor length 7, endpoint descriptor type 5, bulk transfer type 2
		dataOutEndPoint =
			new USBEndpointDescriptor(
					(byte)7,
					(byte)5,
					DATA_OUT,
					(byte)2,
					MAX_PACKET_SIZE,
					(byte)0);
		lowSpeedInEndPoint =
			new USBEndpointDescriptor(
					(byte)7,
					(byte)5,
					LOW_SPEED_DATA_IN,
					(byte)2,
					MAX_PACKET_SIZE,
					(byte)0);
		// Reads the coefficients from the board during construction, so it must follow the
		// endpoint setup above; a failing read makes the constructor throw IOException.
		// Construction waits at least 200 ms plus 18 slot reads.
		super.loadLS450CoefficientsFromEEPROM();
	}
	

	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/plugin/SpectrometerPlugIn;)V\n";
		
	
}
