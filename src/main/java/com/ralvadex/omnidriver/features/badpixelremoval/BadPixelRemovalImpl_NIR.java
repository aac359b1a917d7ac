/*
 * Configures the base bad pixel feature for a device reached through bulk endpoint 0x02 out and
 * 0x87 in, then loads the device's stored list during construction.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class BadPixelRemovalImpl_NIR extends BadPixelRemovalImpl
{
	protected static final short DATA_OUT    = 0x02;
	protected static final short LOW_SPEED_DATA_IN = 0x87;
	protected static final short MAX_PACKET_SIZE   = 0x40;
	

	public BadPixelRemovalImpl_NIR(USBInterface usbInt, int numPixels)
	{
		super( usbInt, numPixels);
		dataOutEndPoint = new USBEndpointDescriptor((byte) 7, 
										(byte) 5, 
										DATA_OUT, (byte) 2, 
										MAX_PACKET_SIZE, (byte) 0x00);
		lowSpeedInEndPoint   = new USBEndpointDescriptor((byte) 7, 
										(byte) 5, 
										LOW_SPEED_DATA_IN, (byte) 2, 
										MAX_PACKET_SIZE, (byte) 0x00);
		// Runs only after both endpoints exist, since the read uses them; an IOException is
		// printed and construction still completes with the cache left null.
		try{
		  badPixels = getBadPixelsFromSpectrometer();
		} catch ( IOException ex){
		  ex.printStackTrace();
		}
	}
		
        private static String __extern__=
        "__extern__\n"+
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n";
}
