package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class ExternalTemperatureImpl_LS450_2000
	extends ExternalTemperatureImpl_LS450 {

	/** The maximum size of a USB packet. */
	private static final short MAX_PACKET_SIZE			= 64;

	/** The endpoint number (bulk, out) for LS450 command. */
	private static final short DATA_OUT 				= 0x02;

	/**
	 * The endpoint number (bulk, in) for data transfer from the LS450 device.
	 */
	private static final short LOW_SPEED_DATA_IN		= 0x87;

	/**
	 * The constructor.
	 */
	public ExternalTemperatureImpl_LS450_2000(USBInterface usbInt, LS450_Functions ls) {
		super(usbInt, ls);
		// Bulk endpoint (bmAttributes 0x02), 64-byte packets; bit 7 set in address 0x87 marks it
		// device-to-host.
		lowSpeedInEndPoint = new USBEndpointDescriptor(
			(byte) 7,			// bLength
			(byte) 5,			// bDescriptorType
			LOW_SPEED_DATA_IN, // wEndPointAdd
			(byte) 0x02,		// bmAttributes
			MAX_PACKET_SIZE, // wMaxPacketSize
			(byte) 0			// bInterval
		);
		// Bulk command endpoint 2; bit 7 clear marks it host-to-device.
		dataOutEndPoint = new USBEndpointDescriptor(
			(byte) 7,			// bLength
			(byte) 5,			// bDescriptorType
			DATA_OUT,	// wEndPointAdd
			(byte) 0x02,		// bmAttributes
			MAX_PACKET_SIZE, // wMaxPacketSize
			(byte) 0			// bInterval
		);
	}

}
