/*
 * Builds a request that sets one voltage output channel to raw counts in a zeroed 36-byte payload:
 * module index at byte 0, channel at byte 1, 16-bit counts at bytes 2 and 3.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Set V OUT Counts
 *
 */
public class IndySetVOutCountsRequest
extends DispatchProtocolMessage {

	public IndySetVOutCountsRequest() {
		setPayload(new byte[36]);
		setMessageType(IndyProtocolMessages.SET_ANALOG_V_OUT_COUNTS);
	}
	
	
	public int getModuleIndex() {
		return payload[0];
	}
	
	
	/**
	 * The stored byte is signed, so a channel set to 200 reads back as -56.
	 */
	public int getChannel() {
		return payload[1];
	}
	
	
	public int getCounts() {
		return ByteRoutines.makeDWord((byte) 0, (byte) 0,
		                              payload[3], payload[2]);
	}
	
	
	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte) moduleIndex;
	}
	
	
	public void setChannel(int channel) {
		payload[1] = (byte) channel;
	}
	
	
	public void setCounts(int counts) {
		payload[2] = (byte)(counts & 0xff);
		payload[3] = (byte)((counts >> 8) & 0xff);
	}
	
}
