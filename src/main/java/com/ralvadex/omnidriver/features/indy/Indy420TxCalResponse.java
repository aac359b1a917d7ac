/*
 * Decodes a dispatch-protocol reply into a module index and two calibration counts taken from the
 * payload the superclass parses. The no-argument constructor leaves all three fields at zero.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

public class Indy420TxCalResponse
	extends DispatchProtocolMessage {

	protected int moduleIndex;
	protected int countsAt4mA;
	protected int countsAt20mA;

	public Indy420TxCalResponse() {
		super();
	}

	public Indy420TxCalResponse(byte[] message) {
		super(message);
		moduleIndex = payload[0];
		// Each count is read from two payload bytes with the low byte first and the upper half
		// zero. For example, bytes 4=0x10 and 5=0x27 give 0x2710, which is 10000.
		countsAt4mA = ByteRoutines.makeDWord((byte)0, (byte)0, payload[5], payload[4]);
		countsAt20mA = ByteRoutines.makeDWord((byte)0, (byte)0, payload[7], payload[6]);
	}
	
	public int getModuleIndex() {
		return moduleIndex;
	}
	public int getCountsAt4mA() {
		return countsAt4mA;
	}
	public int getCountsAt20mA() {
		return countsAt20mA;
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"<init>,([B)V\n"
+"getModuleIndex,()I\n"
+"getCountsAt4mA,()I\n"
+"getCountsAt20mA,()I\n";
}
