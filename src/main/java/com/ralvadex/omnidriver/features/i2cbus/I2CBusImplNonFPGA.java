package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

/**
 * Features in this implementation:
 * 
 * no null or argument checks
 * 
 * The I2CBusImplNonFPGA class behaves the same as the base I2CBusImpl
 * class with the exception of the endpoint declarations.
 * 
 */
public class I2CBusImplNonFPGA extends I2CBusImpl {

	//endpoint addresses
	private static final short DATA_OUT = 0x02;
	/**
	 * This is IN endpoint 7 (bit 7 set), paired with OUT endpoint 2, both with 64-byte packets.
	 */
	private static final short LOW_SPEED_DATA_IN = 0x87;
	
	//maxPacketSize
	private static final short MAX_PACKET_SIZE = 64;
	
	/**
	 * Constructor.
	 * @param usbInt
	 */
	public I2CBusImplNonFPGA(USBInterface usbInt) {
		
		// The base class leaves both endpoints null. They are filled here so the inherited
		// transfers have endpoints to use.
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
