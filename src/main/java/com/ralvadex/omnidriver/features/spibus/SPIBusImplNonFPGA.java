/*
 * Sets up the two bulk endpoints used by the inherited getSPIBytes transfer. Commands go out on
 * 0x02 and replies come in on 0x87, both with 64-byte packets.
 */
package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class SPIBusImplNonFPGA extends SPIBusImpl
{
	//USB Endpoints
	
	private static final short DATA_OUT = 0x2;  //data out
	//bulkRead() endpoint
	private static final short LOW_SPEED_DATA_IN = 0x87; //(135);

	private static final short MAX_PACKET_SIZE = 64;

	//Constructor 
	public SPIBusImplNonFPGA(USBInterface usb)
	{
		super(usb);
		// Both are assigned right after super(); the parent leaves them null, and every
		// getSPIBytes call passes them to bulkOut and bulkIn.
		dataOutEndPoint     = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT,           (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
	}

private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n";

}
