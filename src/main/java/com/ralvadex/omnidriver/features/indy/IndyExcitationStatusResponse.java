/*
 * Decodes an excitation status reply: the module index from byte 0, the enabled flag from byte 1
 * and the voltage from byte 2.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

public class IndyExcitationStatusResponse
	extends DispatchProtocolMessage {

	protected boolean enabled;
	protected int moduleIndex;
	protected float voltage;

	public IndyExcitationStatusResponse() {
		super();
	}
	
	public IndyExcitationStatusResponse(byte[] message) {
		super(message);
		moduleIndex = payload[0];
		enabled = (0 != payload[1]);
		// Byte 2 maps 0 to 10 V and any other value to 20 V, whereas
		// IndyExcitationSetVoltage.getVoltage maps only 1 to 20 V.
		voltage = (0 == payload[2] ? 10.0f : 20.0f);
	}

	public int getModuleIndex() {
		return moduleIndex;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public float getVoltage() {
		return voltage;
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"<init>,([B)V\n"
+"getModuleIndex,()I\n"
+"isEnabled,()Z\n"
+"getVoltage,()F\n";
}
