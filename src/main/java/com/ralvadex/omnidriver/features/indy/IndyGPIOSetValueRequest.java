/*
 * Builds the request that updates GPIO output values. Payload byte 0 holds the module index, bytes
 * 4-7 a mask and bytes 8-11 the output value vector, each int stored least significant byte first.
 * The getters rebuild each int with makeDWord, passing the high byte first.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

public class IndyGPIOSetValueRequest
	extends DispatchProtocolMessage {


	public IndyGPIOSetValueRequest() {
		super();
		// Subclasses run this constructor and then overwrite both the message type and the
		// payload.
		setMessageType(IndyProtocolMessages.SET_GPIO_OUTPUT);
		setPayload(new byte[44]);
	}
	
	public int getModuleIndex() {
		// The index is read as a signed byte, so a value above 127 comes back negative.
		return payload[0];
	}
	public int getMask() {
		return ByteRoutines.makeDWord(payload[7], payload[6], payload[5], payload[4]);
	}
	public int getOutputValueVector() {
		return ByteRoutines.makeDWord(payload[11], payload[10], payload[9], payload[8]);
	}

	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte)moduleIndex;
	}
	public void setMask(int mask) {
		// For example, mask 0x00000105 writes bytes 4 to 7 as 0x05, 0x01, 0x00, 0x00.
		payload[4] = (byte)(mask & 0x000000FF);
		payload[5] = (byte)((mask >> 8) & 0x000000FF);
		payload[6] = (byte)((mask >> 16) & 0x000000FF);
		payload[7] = (byte)((mask >> 24) & 0x000000FF);
	}
	public void setOutputValueVector(int outputValueVector) {
		payload[8] = (byte)(outputValueVector & 0x000000FF);
		payload[9] = (byte)((outputValueVector >> 8) & 0x000000FF);
		payload[10] = (byte)((outputValueVector >> 16) & 0x000000FF);
		payload[11] = (byte)((outputValueVector >> 24) & 0x000000FF);
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"getModuleIndex,()I\n"
+"getMask,()I\n"
+"getOutputValueVector,()I\n"
+"setModuleIndex,(I)V\n"
+"setMask,(I)V\n"
+"setOutputValueVector,(I)V\n";
}
