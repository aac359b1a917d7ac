/*
 * Reads and writes bytes on an I2C peripheral by exchanging short command packets over two USB
 * bulk endpoints. Each transfer locks the shared in and out buffers from USBFeature. It writes an
 * opcode, the address and a byte count into out, sends it on dataOutEndPoint, then reads the reply
 * on lowSpeedInEndPoint. The first reply byte is a status code that getResult turns into text, and
 * any value other than SUCCESS raises an IOException with that text. Both endpoint fields start
 * null and nothing in this class assigns them.
 */
package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public abstract class I2CBusImpl
	extends USBFeature
	implements I2CBusGUIProvider {

	/**
	 * Status byte the device puts in reply position 0 after a good transfer; it matches case 0x08
	 * in getResult.
	 */
	private static final int SUCCESS = 0x08;

	protected String featurePath = "i2cbus.I2CPanel";	
	/**
	 * Endpoint for outgoing command packets; null until set from outside this class.
	 */
	public USBEndpointDescriptor dataOutEndPoint = null;
	public USBEndpointDescriptor lowSpeedInEndPoint = null;
	
	public I2CBusImpl(USBInterface usb) {
		super(usb);		
	}
	
	public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
				
		// Both transfer methods lock in first and then out, so two threads using them cannot
		// deadlock on each other.
		synchronized(in) {
			synchronized(out) {

				// numBytes is a signed byte, so a count above 127 is negative here, e.g. (byte)200
				// is -56, and the array allocation throws NegativeArraySizeException.
				byte[] i2cBytes = new byte[numBytes];			
				String result = "";
	
				// make the Get bytes command
				out[0] = (byte)0x60;
				out[1] = address;
				out[2] = numBytes;		
	
				// Only the 3-byte header goes out. The reply is read as numBytes + 3 bytes: a
				// status byte, two bytes that are skipped, then the data.
				usb.bulkOut(dataOutEndPoint, out, 3);
	
				usb.bulkIn(lowSpeedInEndPoint, in, (numBytes + 3));	
			
				// The status is translated before the check so that the same text serves as both
				// the warning and the exception message.
				result = getResult(in[0]);
	
				if(in[0] != SUCCESS) {
					
					logger.warning(result);
					throw new IOException(result);
					
				} else {
	
					// copy the returned bytes that follow the 3-byte header
					for(int i = 0; i < numBytes; i++) {
						i2cBytes[i] = in[i+3];
					}
							
				}
	
				logger.fine("Performed a read on the I2C pins.");
				return i2cBytes;
	
			}
		}
	}
	
	public int setI2CBytes(byte address, byte numBytes, byte[] i2cBytes) throws IOException {

		synchronized(in) {
			synchronized(out) {
	
				String result = "";
	
				// make the Write Bytes command
				out[0] = (byte)0x61;
				out[1] = address;
				out[2] = numBytes;
				// The payload follows the 3-byte header, so out must hold numBytes + 3 bytes and
				// i2cBytes at least numBytes, or an ArrayIndexOutOfBoundsException is thrown.
				for(int i = 0; i < numBytes; i++) { out[i+3] = i2cBytes[i]; }
				usb.bulkOut(dataOutEndPoint, out, (numBytes + 3));
	
				// A write reads back only the single status byte.
				usb.bulkIn(lowSpeedInEndPoint, in, 1);	
				
				result = getResult(in[0]);
				
				if(in[0] != SUCCESS) {
					throw new IOException(result);
				} else {
					logger.fine("Set I2C: " + result);
				}
	
			  // This line is reached only when in[0] equalled SUCCESS, so a successful write
			  // always returns 8.
			  return in[0];
			}
		}

	}
	
	/**
	 * Turn a result code into meaningful text.
	 * 
	 * @param result status code returned by the device
	 * @return description of the status code
	 */
	private String getResult(int result) {
		
		String sReturn = "";
		
		// Codes not listed, such as 0x04, fall to default. Reply bytes above 0x7F arrive here as
		// negative ints and also take the default.
		switch(result) {			
			case 0x00 : sReturn = "I2C bus idle"; break;
			case 0x01 : sReturn = "I2C bus Sending Data"; break;
			case 0x02 : sReturn = "I2C bus Receiving Data"; break;
			case 0x03 : sReturn = "I2C bus Receiving first byte of string"; break;
			case 0x05 : sReturn = "I2C bus in waiting for STOP condition"; break;
			case 0x06 : sReturn = "I2C experienced Bit Error"; break;
			case 0x07 : sReturn = "I2C experienced a Not Acknowledge (NAK) Condition"; break;
			case 0x08 : sReturn = "I2C experienced successful transfer"; break;
			case 0x09 : sReturn = "I2C bus timed out"; break;	
			default   : sReturn = "Error in writing to the I2C bus"; break;
		};
		
		return sReturn;
	}	

	/**
	 * @see com/ralvadex/omnidriver/interfaces/GUIProvider#getFeatureGUIClassnames()
	 */
	public String[] getFeatureGUIClassnames() {
		// Joins panelPath from the superclass with featurePath into one class name ending in
		// ".i2cbus.I2CPanel".
		String[] s = {panelPath + "." + featurePath};
		return s;
	}	

	private static String __extern__ = "__extern__\n"
+"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
+"getI2CBytes,(BB)[B\n"
+"setI2CBytes,(BB[B)I\n"
+"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
