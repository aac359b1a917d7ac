/*
 * Extends the GPIO output-value request with an output-enable vector stored least significant byte
 * first at payload bytes 12-15. The parent constructor runs first; this constructor then replaces
 * the parent's 44-byte payload with 48 bytes and changes the type to CONFIGURE_GPIO. The inherited
 * module, mask and value setters then write into the larger payload.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.utilities.ByteRoutines;

public class IndyGPIOSetConfigRequest
	extends IndyGPIOSetValueRequest {
	
	public IndyGPIOSetConfigRequest() {
		super();
		setPayload(new byte[48]);
		setMessageType(IndyProtocolMessages.CONFIGURE_GPIO);
	}

	public int getOutputEnableVector() {
		return ByteRoutines.makeDWord(payload[15], payload[14], payload[13], payload[12]);
	}
	public void setOutputEnableVector(int outputEnableVector) {
		payload[12] = (byte)(outputEnableVector & 0x000000FF);
		payload[13] = (byte)((outputEnableVector >> 8) & 0x000000FF);
		payload[14] = (byte)((outputEnableVector >> 16) & 0x000000FF);
		payload[15] = (byte)((outputEnableVector >> 24) & 0x000000FF);
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"getOutputEnableVector,()I\n"
+"setOutputEnableVector,(I)V\n";
}
