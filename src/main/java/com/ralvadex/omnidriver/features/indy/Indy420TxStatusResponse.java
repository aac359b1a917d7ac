/*
 * Decodes a status reply into a module index, energized and enabled flags, a raw counts value and
 * a milliamps reading. The no-argument constructor leaves every field at its default.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

public class Indy420TxStatusResponse
	extends DispatchProtocolMessage {

	protected int moduleIndex;
	protected boolean energized;
	protected int counts;
	protected float milliamps;
	protected boolean enabled;

	public Indy420TxStatusResponse() {
		super();
	}
	
	public Indy420TxStatusResponse(byte[] message) {
		super(message);
		moduleIndex = payload[0];
		energized = (0 != payload[1]);
		// Counts are read from bytes 2-3 with the low byte first and the upper half zero.
		counts = ByteRoutines.makeDWord((byte)0, (byte)0, payload[3], payload[2]);
		// Bytes 4-7 hold the bit pattern of a float, least significant byte first, and
		// intBitsToFloat reinterprets it. For example, 0x41A00000 yields 20.0f.
		int temp = ByteRoutines.makeDWord(payload[7], payload[6], payload[5], payload[4]);
		milliamps = Float.intBitsToFloat(temp);
		// The enabled flag sits after the float, at byte 8; any nonzero value counts as true.
		enabled = (0 != payload[8]);
	}
	
	public int getModuleIndex() {
		return moduleIndex;
	}
	public boolean isEnergized() {
		return energized;
	}
	public int getCounts() {
		return counts;
	}
	public float getMilliamps() {
		return milliamps;
	}
	public boolean isEnabled() {
		return enabled;
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"<init>,([B)V\n"
+"getModuleIndex,()I\n"
+"isEnergized,()Z\n"
+"getCounts,()I\n"
+"getMilliamps,()F\n"
+"isEnabled,()Z\n";
}
