/*
 * Sets the two USB endpoints that the base light-source class sends POT commands on and reads
 * replies from, and leaves all command logic to the base class.
 */
package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class UV_VIS_LightSourceImpl_2000 extends UV_VIS_LightSourceImpl {

	private static final short DATA_OUT = 0x0002;
	private static final short LOW_SPEED_DATA_IN = 0x0087;
	private static final short MAX_PACKET_SIZE = 64;
	
	public UV_VIS_LightSourceImpl_2000(USBInterface usbInt)
	{
		super(usbInt);

		// Both descriptors share a 64-byte maximum packet size; only the endpoint address differs,
		// DATA_OUT for commands and LOW_SPEED_DATA_IN for replies.
		dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT , (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, LOW_SPEED_DATA_IN, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
	}

	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n";
}
