/*
 * Builds a request that sets one voltage output channel in volts in a zeroed 72-byte payload:
 * module index at byte 0, channel at byte 1, float volts at bytes 4 to 7, with bytes 2 and 3 left
 * zero.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Set V OUT Volts
 *
 */
public class IndySetVOutVoltsRequest
extends DispatchProtocolMessage {

	public IndySetVOutVoltsRequest() {
		setPayload(new byte[72]);
		setMessageType(IndyProtocolMessages.SET_ANALOG_V_OUT_VOLTS);
	}
	
	
	public int getModuleIndex() {
		return payload[0];
	}
	
	
	public int getChannel() {
		return payload[1];
	}
	
	
	public float getVolts() {
		int temp = ByteRoutines.makeDWord(payload[7], payload[6],
		                                  payload[5], payload[4]);
		return Float.intBitsToFloat(temp);
	}
	
	
	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte) moduleIndex;
	}
	
	
	public void setChannel(int channel) {
		payload[1] = (byte) channel;
	}
	
	
	/**
	 * Stores the raw float bits low byte first, the order getVolts reads back, so 2.5f (bits
	 * 0x40200000) is written as 00 00 20 40.
	 */
	public void setVolts(float volts) {
		int temp = Float.floatToRawIntBits(volts);
		payload[4] = (byte)(temp & 0xff);
		payload[5] = (byte)((temp >> 8) & 0xff);
		payload[6] = (byte)((temp >> 16) & 0xff);
		payload[7] = (byte)((temp >> 24) & 0xff);
	}
	
}
