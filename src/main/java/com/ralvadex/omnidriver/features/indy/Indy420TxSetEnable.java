/*
 * Builds a SET_420_TX_ENABLE request with a 36-byte payload that holds the module index at byte 0
 * and an enable flag at byte 1.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

public class Indy420TxSetEnable
	extends DispatchProtocolMessage {
		
	public Indy420TxSetEnable() {
		super();
		setPayload(new byte[36]);
		setMessageType(IndyProtocolMessages.SET_420_TX_ENABLE);
	}
	
	public boolean isEnabled() {
		return (0 != payload[1]);
	}
	public int getModuleIndex() {
		return payload[0];
	}	
	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte)moduleIndex;
	}
	public void setEnabled(boolean enabled) {
		// The flag is stored as exactly 1 or 0, while isEnabled treats any nonzero byte as
		// enabled.
		payload[1] = (byte)(true == enabled ? 1 : 0);
	}
	
	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"isEnabled,()Z\n"
+"getModuleIndex,()I\n"
+"setModuleIndex,(I)V\n"
+"setEnabled,(Z)V\n";
}
