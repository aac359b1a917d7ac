/*
 * Queries versions on NIR devices, which use different endpoint addresses, a 64-byte packet size
 * and different PSoC command codes. The constructor swaps in its own endpoint descriptors after
 * the superclass is built, so the inherited getFPGA and getFPGAFirmwareVersion use them too.
 * getPSOCVersion is replaced to send the NIR codes and to format the reply itself instead of
 * calling makeVersionString.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * Version queries for NIR devices, with their own endpoints and commands.
 */
public class AdvancedVersionImpl_NIR extends AdvancedVersionImpl {
	
	private static final short DATA_OUT = 0x02;
	private static final short LOW_SPEED_DATA_IN = 0x87;
	private static final short MAX_PACKET_SIZE = 64;

	/**
	 * AdvancedVersionImpl_NIR constructor.
	 * @param usbInt The USBInterface.
	 */
	public AdvancedVersionImpl_NIR(USBInterface usbInt) {
		super(usbInt);
		
		// These public fields are reassigned after the superclass constructor. The transfer
		// methods read the fields at call time, so every transfer after construction goes to these
		// endpoints.
		dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);		
	}
	
	public String getPSOCVersion() throws IOException 
	{
		synchronized (out)
		{
			synchronized (in)
			{				
				String version = "invalid";
				
				// Prepare the command for PSoC MBC
				out[0] = (byte) 0x3E;
				out[1] = (byte) 0x10;
				out[2] = (byte) 0x02;
				out[3] = (byte) 0x01;
				out[4] = (byte) 0x03;				

				usb.bulkOut(dataOutEndPoint, out, 5);
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					logger.severe("PSoOC read error.");
					e.printStackTrace();
				}
				
				// Prepare the command for the PSoC MBC
				// Command to get the data.
				out[0] = (byte) 0x3F;
				usb.bulkOut(dataOutEndPoint, out, 1);
				
				usb.bulkIn(lowSpeedInEndPoint, in, 2);
				
				// The bytes are not masked, so a negative byte becomes eight hex digits. A byte
				// below 0x10 becomes a single digit.
				version = new StringBuffer().append(Integer.toHexString(in[0])).append(Integer.toHexString(in[1])).toString();
				
				// Dots are added only when there are exactly four digits. For example, 0x12 and
				// 0x34 give "1234" and then "1.23.4". Any other length, such as "123" from 0x01
				// and 0x23, gives "0.00.0".
				if(version.length() == 4)
				{
					version = new StringBuffer().append(version.substring(0, 1)).append(".").append(version.substring(1, 3)).append(".").append(version.substring(3)).toString();
				}
				else
				{
					version = "0.00.0";
				}
				logger.fine("PSoC Version: " + version);				
				
				return version;			
			}
		}
	}
}
