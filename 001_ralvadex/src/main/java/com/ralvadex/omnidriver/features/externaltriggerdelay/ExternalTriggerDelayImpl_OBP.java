/*
 * Sets the external trigger delay by sending a binary protocol command through the supplied
 * provider rather than an FPGA register, and remembers the last value the device accepted.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * <code>ExternalTriggerDelayImpl_OBP</code> allows for setting of external trigger
 * delay via Ocean Binary protocol.
 */
public class ExternalTriggerDelayImpl_OBP extends ExternalTriggerDelayImpl {
	protected OceanBinaryProtocolProvider device; 
	private Integer triggerDelay = null;
	
	public ExternalTriggerDelayImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usbInt) {
	    // protocol instance will be used directly
		super(usbInt);
		device = obp;
	}
	
	///////////////////////////////////////////////////////////////////
	// Simple Get / Set calls
	@Override
    public void setExternalTriggerDelay(int delay) throws IOException {
        // delay is sent as a little-endian 32-bit value
		byte[] data = new byte[4];
		// Splits the full 32-bit int: 70000 (0x00011170) becomes 0x70, 0x11, 0x01, 0x00. No range
		// check is made before sending.
		data[0] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(delay));
        data[1] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(delay));
        data[2] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(delay));
        data[3] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(delay));
        
		
        boolean success = this.device.sendCommandToDevice(0x00110510, data);
        if(false == success) {
        	throw new IOException("Failed to set external trigger delay.");
        }
        // Cached only after the device reports success. A failed send throws and keeps the
        // previous value, which starts as null.
        triggerDelay = delay;
    }
	
	@Override
    public Integer getExternalTriggerDelay() {
		return triggerDelay;
	}
	
	private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+ "setExternalTriggerDelay,(I)V\n"
		+ "getExternalTriggerDelay,()Ljava/lang/Integer;\n";
}
