/*
 * Binds the inherited irradiance calibration read and write to two fixed bulk endpoints. The
 * constructor builds both descriptors, which the base class starts as null, and the base methods
 * send their commands and data through them.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class IrradianceCalibrationFactorImplNonFPGA
	extends IrradianceCalibrationFactorImpl {

	
	/*                           Constants                                    */
	private static final short DATA_OUT = 0x02;
	/**
	 * Bit 7 set marks an IN endpoint under USB, number 7; the 60-byte calibration reply is read
	 * from it.
	 */
	private static final short LOW_SPEED_DATA_IN = 0x87;
	/**
	 * The 63-byte write from the base class (3 header bytes plus 60 values) fits in one 64-byte
	 * packet.
	 */
	private static final short MAX_PACKET_SIZE = 64;
	/////////////////////////////////////////////////////////////////////////////

	
	/**
	 * Constructs an <CODE>IrradianceCalibrationFactorImplNonFPGA</CODE> object from a 
	 * <CODE>USBInterface</CODE> object.
	 * @param usb A <CODE>USBInterface</CODE> object.
	 */
	public IrradianceCalibrationFactorImplNonFPGA (USBInterface usb) {
		super(usb);
		// descriptor length 7, endpoint descriptor type 5, bulk transfer type 2
		dataOutEndPoint =
			new USBEndpointDescriptor(
					(byte)7,
					(byte)5,
					DATA_OUT,
					(byte)2,
					MAX_PACKET_SIZE,
					(byte)0);
		// Both endpoints must be set before any get or set call, since the base methods pass them
		// directly to the USB transfers.
		lowSpeedInEndPoint =
			new USBEndpointDescriptor(
					(byte)7,
					(byte)5,
					LOW_SPEED_DATA_IN,
					(byte)2,
					MAX_PACKET_SIZE,
					(byte)0);
	}
	

	
	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n";

		
}
