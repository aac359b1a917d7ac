/*
 * Builds the request that sets a module's 4 mA and 20 mA calibration counts in a 40-byte payload.
 * The module index goes at byte 0 and each count at bytes 4-5 or 6-7, low byte first, and the
 * getters read the same positions back.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

public class Indy420TxSetCalibration
	extends DispatchProtocolMessage {
	
	public Indy420TxSetCalibration() {
		super();
		setPayload(new byte[40]);
		setMessageType(IndyProtocolMessages.SET_CALIBRATION_420_TX);
	}

	public int getModuleIndex() {
		return payload[0];
	}
	public int getCountsAt4mA() {
		return ByteRoutines.makeWord(payload[5], payload[4]);
	}
	public int getCountsAt20mA() {
		return ByteRoutines.makeWord(payload[7], payload[6]);
	}

	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte)moduleIndex;
	}
	public void setCountsAt4mA(int counts) {
		// Only the low 16 bits of counts are kept. For example, 70000 (0x11170) stores 0x70 and
		// 0x11 and reads back as 0x1170, which is 4464.
		payload[4] = (byte)(counts & 0x00FF);
		payload[5] = (byte)((counts >> 8) & 0x00FF);
	}
	public void setCountsAt20mA(int counts) {
		payload[6] = (byte)(counts & 0x00FF);
		payload[7] = (byte)((counts >> 8) & 0x00FF);
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"getModuleIndex,()I\n"
+"getCountsAt4mA,()I\n"
+"getCountsAt20mA,()I\n"
+"setModuleIndex,(I)V\n"
+"setCountsAt4mA,(I)V\n"
+"setCountsAt20mA,(I)V\n";
}
