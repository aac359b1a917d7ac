package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * A class to allow generic access
 * to the SPIBus.
 *
 */
public abstract class SPIBusImpl extends USBFeature implements SPIBusGUIProvider {

	protected String featurePath = "spibus.SPIBusPanel";

	/** The data out endpoint **/
	public USBEndpointDescriptor dataOutEndPoint = null;

	/* The low speed in endpoint */
	public USBEndpointDescriptor lowSpeedInEndPoint = null;

	/**
	 * Creates a SPIBusImpl object from the interface usbInt.
	 *
	 * @param usbInt	The interface to use for USB communications
	 */
	public SPIBusImpl(USBInterface usbInt) {
		super(usbInt);
	}

	/**
	 * Read/write an arbitrary length message to the SPI of the ADC. Sends the
	 * byte[] message content through the SPIBus.  String length should be the
	 * length of the both the input and output of the transfer, return is
	 * guaranteed to be of the same size.
	 *
	 * @return	the result from the SPIBus communications
	 */
	public byte[] getSPIBytes(byte[] message, int length) throws IOException{

		byte[] spiResult;

		// Holding the lock on in keeps other users of the shared in/out buffers from interleaving
		// with this exchange.
		synchronized ( in ) {
			synchronized (out) {}

			//Set up the data message
			spiResult = new byte[length];

			//Set up data message
			out[0] = 0x62;
			// The length goes out as a single byte. out must hold length+2 bytes, message at least
			// length bytes, and in at least length+1 bytes.
			out[1] = (byte)length;

			for(int i=0; i < length; i++) {
				out[i+2] = message[i];
			}

			// Send data message
			usb.bulkOut(dataOutEndPoint, out, length+2);

			// Read the response
			usb.bulkIn(lowSpeedInEndPoint, in, length+1);

			//Set the return to the length of the input
			for(int i=1; i<=length;i++) {
				// Byte 0 of the reply is skipped, and the data starts at index 1. For example,
				// length 3 reads 4 bytes and returns in[1..3].
				spiResult[i-1] = in[i];
			}

			logger.fine("Performed a read/write on on the SPI bus.");
		}

		return spiResult;
	}

	/**
	 * Returns the class name of the panel to display the GUI for this feature.
	 *
	 * @return	the classname for the GUI
	 */
	public String [] getFeatureGUIClassnames() {
		return new String[]{panelPath + "." + featurePath};
	}

	//ExternMethod
	private static String __extern__ =
	  "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetSPIBytes,([BI)[B\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}

// ExternEnd
