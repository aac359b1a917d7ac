/*
 * Sets the continuous strobe delay on devices that take commands through a binary-protocol
 * provider. It sends the value as a four-byte little-endian payload and caches it for the getter.
 * The QEPro subclass supplies the limits and the count conversion.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class ContinuousStrobeImpl_OBP extends ContinuousStrobeImpl {
	
	protected OceanBinaryProtocolProvider device;
	
	// last period sent to the device
	protected Integer period_usec;
	
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

	
	
	public ContinuousStrobeImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usbInt) {
		super(usbInt);
		device = obp;
	}
	
	public void setContinuousStrobeDelay(int usec) throws IOException {
		period_usec = new Integer(usec);
		// little-endian
		byte[] data = new byte[4];
		data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(usec));
		data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(usec));
		data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(usec));
		// For example, 1000 us (0x3E8) becomes E8 03 00 00.
		data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(usec));
		
		// 3211280 is 0x310010 written in decimal.
		boolean success = device.sendCommandToDevice(3211280, data);
		if (false == success) {
			throw new IOException("Failed to set continuous strobe delay.");
		}
	}
	
	public Integer getContinuousStrobeDelay() {
		return period_usec;
	}


    public String[] getFeatureGUIClassnames() {
    	
        return new String[] { panelPath + "." + featurePath };
        
    }

    
}
