package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

import java.io.IOException;

/**
 * Routes I2C through QEPro command messages instead of the bulk endpoints, so the inherited
 * endpoints and buffers are not used here.
 */
public class I2CBusImpl_QEPro extends I2CBusImpl {

	/**
	 * This field hides the superclass featurePath. getFeatureGUIClassnames below reads this copy.
	 */
	protected String featurePath = "i2cbus.I2CPanel";	
	protected QEPro spectrometer ;
	
	/**
	 * Constructor for QEPro I2C
	 * @param spec Reference to this QEpro
	 * @param usb USBInterface for low level comms
	 */
	public I2CBusImpl_QEPro(QEPro spec, USBInterface usb) {
		super(usb);	
		spectrometer = spec;
	}
	
	/**
	 * Retrieve bytes of data from I2C perhiperal
	 * 
	 * @param address Address of I2c perhiperal
	 * @param numBytes Number of bytes to read from peripheral
	 * @return An array of bytes representing responce from peripheral
	 */
	public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
	
			byte request[] = new byte[3];
			request[0] = 0;
			request[1] = address;  // Address we want
			// The read request carries a length byte, but the write command below does not.
			request[2] = numBytes; // Size of resonse expected
	
			// The response is returned exactly as queryDevice gives it. Its length is not checked
			// against numBytes.
			byte response[] = spectrometer.queryDevice(0x00600010,request);
			
			return (response);
		
	}
	
	/**
	 * Send data to I2C perhiperal
	 * 
	 * @param address Address of I2c perhiperal
	 * @param numBytes Number of bytes to send to peripheral
	 * @param i2cBytes The bytes to send
	 * @return 0 for fail, numBytes for success
	 */
	public int setI2CBytes(byte address, byte numBytes, byte[] i2cBytes) throws IOException {

		boolean result;
		
		// At most i2cBytes.length bytes are sent. For example, numBytes 8 with a 5-byte array
		// sends 5.
		int sendBytes = Math.min(numBytes, i2cBytes.length);
		
		// Layout is byte 0 zero, byte 1 address, then the data.
		byte command[] = new byte[2+sendBytes];
		
		command[0] = 0;
		command[1] = address;
		
		System.arraycopy(i2cBytes, 0, command, 2, sendBytes);
			
	  result = spectrometer.sendCommandToDevice(0x00600020,command);
	  
	  if (false == result) {
	  	return 0;
	  }
	  
	  // Success reports the requested numBytes, even when fewer bytes were sent.
	  return numBytes;
	}

	/**
	 * @see com/ralvadex/omnidriver/interfaces/GUIProvider#getFeatureGUIClassnames()
	 */
	public String[] getFeatureGUIClassnames() {
		String[] s = {panelPath + "." + featurePath};
		return s;
	}	

	private static String __extern__ = "__extern__\n"
+"<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
+"getI2CBytes,(BB)[B\n"
+"setI2CBytes,(BB[B)I\n"
+"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
