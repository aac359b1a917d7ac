/*
 * Turns a voltage output reply into four IndyVoltageSample entries, one per channel; the
 * no-argument constructor leaves the array empty, and getOutputs returns the array itself.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Get V Out Response
 *
 */
public class IndyGetVOutResponse
extends DispatchProtocolMessage {
	
	protected int moduleIndex;
	protected IndyVoltageSample[] outputs;
	
	
	public IndyGetVOutResponse() {
		outputs = new IndyVoltageSample[0];
	}
	
	
	public IndyGetVOutResponse(byte[] message) {
		super(message);
		
		moduleIndex = payload[0];
		outputs = new IndyVoltageSample[4];
		
		// Channel i's record starts at payload offset 4+8i: a float of volts in four bytes, then
		// 16-bit counts at 8+8i and 9+8i. For i = 3 the last byte read is 33, so the payload needs
		// at least 34 bytes.
		for(int i = 0; i < outputs.length; i++) {
			int temp = ByteRoutines.makeDWord(payload[i*8+7], payload[i*8+6],
			                                  payload[i*8+5], payload[i*8+4]);
			float volts = Float.intBitsToFloat(temp);
			int counts = ByteRoutines.makeDWord((byte) 0, (byte) 0,
			                                    payload[i*8+9], payload[i*8+8]);
			
			outputs[i] = new IndyVoltageSample(i, counts, volts);
		}
	}
	
	
	public IndyVoltageSample[] getOutputs() {
		return outputs;
	}
	
}
