/*
 * Keeps the trigger modes a spectrometer supports and the last mode sent to it, and sends mode
 * changes as a three-byte bulk-out command. Subclasses must assign dataOutEndPoint in their
 * constructor, because setExternalTriggerMode writes to that endpoint through the inherited usb
 * interface and out buffer.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implements the HardwareTrigger and provide triggerModes and the correct end point
 */
public abstract class HardwareTriggerImpl extends USBFeature implements
        HardwareTriggerGUIProvider {
	
	private ExternalTriggerMode[] triggerModes = null;
	/**
	 * Null until the first successful send, so the first call sends the command. It is set only
	 * after bulkOut returns, so a write that throws leaves it unchanged.
	 */
	private Integer currentMode = null;
	
	protected String featurePath = "hardwaretrigger.HardwareTriggerPanel";
	
	public USBEndpointDescriptor dataOutEndPoint = null;

    public HardwareTriggerImpl(USBInterface usbInt, ExternalTriggerMode[] supportedModes) {
        super(usbInt);
        
        this.triggerModes = supportedModes;
    }
    
	public ExternalTriggerMode[] getExternalTriggerModes() {
		// Returns the array given to the constructor itself, not a copy.
		return triggerModes;
	}
	
	public Integer getExternalTriggerMode() {
		return currentMode;
	}

    /**
     * Place the spectrometer in synchronization mode.
     * @param externalTriggerMode the mode to use.
     * @throws IOException
     */
	public void setExternalTriggerMode(int externalTriggerMode)
			throws IOException {
		// Locking the shared out buffer keeps the cache check, the buffer fill and the send
		// together against other code that synchronizes on it.
		synchronized (out) {
			if (null != currentMode) {
				if (currentMode.intValue() == externalTriggerMode) {
					logger.finest("Trigger mode already set, not pushing to device");
					return;
				}
			}
			out[0] = 10; // trigger mode command
			// Only the low 16 bits of the mode are sent, low byte first: mode 4 sends 10, 4, 0.
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(externalTriggerMode));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(externalTriggerMode));
			usb.bulkOut(dataOutEndPoint, out, 3);
			currentMode = new Integer(externalTriggerMode);
			logger.fine("Set external trigger mode (0: Normal, 1:Software, 2:External Synchronization, 4:External Hardware): " + externalTriggerMode);
		}
	}
	
	public String[] getFeatureGUIClassnames() {
		return new String[] {panelPath + "." + featurePath};
	}

    private static String __extern__ = "" +
	    "__extern__\n" +
	    "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;)V\n" +
	    "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n" +
	    "getExternalTriggerMode,()Ljava/lang/Integer;\n" +
	    "setExternalTriggerMode,(I)V\n" +
	    "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
	   
}
