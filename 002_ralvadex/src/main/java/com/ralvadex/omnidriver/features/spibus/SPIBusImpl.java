package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Subclasses must set both endpoint fields before getSPIBytes is called.
 */
public abstract class SPIBusImpl extends USBFeature implements SPIBusGUIProvider
{
	protected String featurePath   = "spibus.SPIBusPanel";

	public USBEndpointDescriptor dataOutEndPoint       = null;
	public USBEndpointDescriptor lowSpeedInEndPoint   = null;

	public SPIBusImpl(USBInterface usbInt)
	{
		super(usbInt);
	}


	/**
	 * Implement getSPIBytes() for all spectrometers. 
	 * @param dataOut the bytes to send; at least numBytesToRead long.
	 * @param numBytesToRead the number of bytes to read from the SPI bus. 
	 * @return a byte[] of length numBytesToRead
	 */		
	public byte[] getSPIBytes(byte[] dataOut, int numBytesToRead) throws IOException
	{
		// The in lock is held across the write and the read, so each reply stays paired with its
		// own request.
		synchronized(in) {
			// the out lock is only taken and released here, not held for the transfer
			synchronized(out) {}
			byte[] dataIn = new byte[numBytesToRead];
			out[0] = (byte)0x62;  //the USB command:  SPI bus read/write
			out[1] = 0x00; 	      //SPI bus to use ( internal = 0, external = 1)
			// The count must fit in one byte; the cast keeps only the low 8 bits.
			out[2] = (byte)numBytesToRead;  //numBytes in SPI msg
			
			//copy the byte[] data into the USB output buffer
			for(int i = 0; i < numBytesToRead; i++) 
				out[i+3] = dataOut[i];
			
			//write the command to the spectrometer board
			usb.bulkOut(dataOutEndPoint, out, numBytesToRead + 3);
			
			// The reply is two bytes longer than the payload, and the out buffer must hold
			// numBytesToRead + 3 bytes.
			usb.bulkIn(lowSpeedInEndPoint, in, numBytesToRead + 2);
			
			//copy input usb buffer into output array, skipping the leading status byte
			for(int i = 1; i <= numBytesToRead; i++) dataIn[i-1] = in[i]; 				
			logger.fine("Performed a read/write on on the SPI bus.");
			return dataIn;
		}
	}

	/** Return a 1-element String array containing the fully qualified classname of the GUI panel*/
	public String[] getFeatureGUIClassnames()
	{
		return ( new String[]{panelPath + "." + featurePath} );
	}

private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetSPIBytes,([BI)[B\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
