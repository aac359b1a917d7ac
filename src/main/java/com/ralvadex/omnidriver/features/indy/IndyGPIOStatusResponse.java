/*
 * Decodes a GPIO status reply into the module index and three 32-bit vectors, each read least
 * significant byte first from the payload.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

public class IndyGPIOStatusResponse
	extends DispatchProtocolMessage {

	protected byte moduleIndex;
	protected int inputValueVector;
	protected int outputValueVector;
	protected int outputEnableVector;
		
	public IndyGPIOStatusResponse() {
		super();
	}
	
	public IndyGPIOStatusResponse(byte[] message) {
		super(message);
		moduleIndex = payload[0];
		// Here the enable vector is at 4-7, output values at 8-11 and inputs at 12-15. The
		// output-value offset matches IndyGPIOSetValueRequest, but IndyGPIOSetConfigRequest puts
		// the enable vector at 12-15.
		outputEnableVector = ByteRoutines.makeDWord(payload[7], payload[6], payload[5], payload[4]);
		outputValueVector = ByteRoutines.makeDWord(payload[11], payload[10], payload[9], payload[8]);
		inputValueVector = ByteRoutines.makeDWord(payload[15], payload[14], payload[13], payload[12]);
	}

	public int getInputValueVector() {
		return inputValueVector;
	}
	public int getOutputEnableVector() {
		return outputEnableVector;
	}
	public int getOutputValueVector() {
		return outputValueVector;
	}
	public byte getModuleIndex() {
		return moduleIndex;
	}

	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"<init>,([B)V\n"
+"getInputValueVector,()I\n"
+"getOutputEnableVector,()I\n"
+"getOutputValueVector,()I\n"
+"getModuleIndex,()B\n";
}
