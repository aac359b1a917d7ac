package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * The I2C bus of the FPGA-based spectrometers. It behaves the same as the base I2CBusImpl
 * class with the exception of the endpoint declarations: commands go out on endpoint 0x01 and
 * replies come in on 0x81, both with 512-byte packets.
 */
public class I2CBusImplFPGA extends I2CBusImpl {

	//endpoint addresses
	private static final short DATA_OUT = 0x01;
	private static final short LOW_SPEED_DATA_IN = 0x81;

	//maxPacketSize
	private static final short MAX_PACKET_SIZE = 512;

	/**
	 * Constructor.
	 * @param usbInt
	 */
	public I2CBusImplFPGA(USBInterface usbInt) {

		super(usbInt);

		dataOutEndPoint = new USBEndpointDescriptor(
							(byte)7, (byte)5,
							DATA_OUT, (byte)2,
							MAX_PACKET_SIZE, (byte)0
		);

		lowSpeedInEndPoint = new USBEndpointDescriptor(
								(byte)7, (byte)5,
								LOW_SPEED_DATA_IN,
								(byte)2, MAX_PACKET_SIZE,
								(byte)0
		);
	}

}
