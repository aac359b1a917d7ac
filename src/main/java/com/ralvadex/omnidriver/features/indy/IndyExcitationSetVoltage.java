/*
 * Builds a request that selects between two excitation voltages, encoded as a single flag byte
 * after the module index.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

public class IndyExcitationSetVoltage
	extends DispatchProtocolMessage {
		
	public IndyExcitationSetVoltage() {
		super();
		setPayload(new byte[36]);
		setMessageType(IndyProtocolMessages.SET_420_EXCITATION_VOLTAGE);
	}

	public float getVoltage() {
		return (1 == payload[1] ? 20.0f : 10.0f);
	}
	public int getModuleIndex() {
		return payload[0];
	}
	public void setModuleIndex(int moduleIndex) {
		payload[0] = (byte)moduleIndex;
	}
	public void setVoltage(float volts) {
		// Only a value within 0.0001 of 20 stores 1. Anything else, for example 12.0f or 24.0f,
		// stores 0, which getVoltage reports as 10.0f.
		payload[1] = (byte)(Math.abs(20.0f - volts) < 0.0001 ? 1 : 0);
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"getVoltage,()F\n"
+"getModuleIndex,()I\n"
+"setModuleIndex,(I)V\n"
+"setVoltage,(F)V\n";
}
