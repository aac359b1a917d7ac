/*
 * Builds a request that sets a module's 4-20 mA output in milliamps, held as a float in bytes 4 to
 * 7 of a zeroed 40-byte payload. The getters decode the same bytes the setters write.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Set 4-20 mA TX mA
 *
 */
public class IndySet420TxMilliampsRequest
extends DispatchProtocolMessage {

	
	public IndySet420TxMilliampsRequest() {
		setPayload(new byte[40]);
		setMessageType(IndyProtocolMessages.SET_ANALOG_420_OUT_MA);
	}

	
	public int getModuleIndex() {
		return payload[0];
	}


	public float getMilliamps() {
		int temp = ByteRoutines.makeDWord(payload[7], payload[6],
		                                  payload[5], payload[4]);
		return Float.intBitsToFloat(temp);
	}
	
	
	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte) moduleIndex;
	}
	
	
	/**
	 * Writes the raw float bits low byte first, so 12.0f (bits 0x41400000) lands as 00 00 40 41,
	 * and getMilliamps returns 12.0.
	 */
	public void setMilliamps(float mA) {
		int temp = Float.floatToRawIntBits(mA);
		payload[4] = (byte) (temp & 0xff);
		payload[5] = (byte)((temp >> 8) & 0xff);
		payload[6] = (byte)((temp >> 16) & 0xff);
		payload[7] = (byte)((temp >> 24) & 0xff);
	}
	
}
