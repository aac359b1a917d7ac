/*
 * Decodes a voltage input reply into six IndyVoltageSample entries, channels 0 to 5, after reading
 * the module index from payload byte 0.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Sample V In response
 *
 */
public class IndySampleVResponse
extends DispatchProtocolMessage {
	
	protected int moduleIndex;
	protected IndyVoltageSample[] samples;
	
	
	public IndySampleVResponse() {
		samples = new IndyVoltageSample[0];
	}
	
	
	public IndySampleVResponse(byte[] message) {
		super(message);
		
		moduleIndex = payload[0];
		samples = new IndyVoltageSample[6];
		
		// Records are 16 bytes apart: channel i has 16-bit counts at 6+16i and a float of volts at
		// 8+16i. Channel 5 reads up to offset 91, so the payload needs 92 bytes.
		for(int i = 0; i < samples.length; i++) {
			int counts = ByteRoutines.makeDWord((byte) 0, (byte) 0,
			                                    payload[i*16+7], payload[i*16+6]);
			int temp = ByteRoutines.makeDWord(payload[i*16+11], payload[i*16+10],
			                                  payload[i*16+9], payload[i*16+8]);
			float volts = Float.intBitsToFloat(temp);
			samples[i] = new IndyVoltageSample(i, counts, volts);
		}
	}
	
	
	public IndyVoltageSample[] getSamples() {
		return samples;
	}
	
}
