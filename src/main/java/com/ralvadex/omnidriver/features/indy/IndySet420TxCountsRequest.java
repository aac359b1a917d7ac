/*
 * Builds a request that sets a module's 4-20 mA output as raw counts in a zeroed 36-byte payload;
 * the setters write into it in place.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Set 4-20 mA TX Counts
 *
 */
public class IndySet420TxCountsRequest
extends DispatchProtocolMessage {
	
	public IndySet420TxCountsRequest() {
		setPayload(new byte[36]);
		setMessageType(IndyProtocolMessages.SET_ANALOG_420_OUT_COUNTS);
	}
	

	public int getModuleIndex() {
		return payload[0];
	}
	
	
	public int getCounts() {
		return ByteRoutines.makeDWord((byte) 0, (byte) 0,
		                              payload[3], payload[2]);
	}

	
	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte) moduleIndex;
	}
	
	
	/**
	 * Only the low 16 bits are kept, byte 2 low and byte 3 high, so 70000 reads back as 4464.
	 */
	public void setCounts(int counts) {
		payload[2] = (byte) (counts & 0xff);
		payload[3] = (byte)((counts >> 8) & 0xff);
	}
	
}
