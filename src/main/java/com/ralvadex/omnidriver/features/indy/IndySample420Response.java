/*
 * Decodes a 4-20 mA input reply into a one-element IndyCurrentSample array tagged channel 0, with
 * the module index from payload byte 0; the no-argument constructor leaves the array empty.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Sample 4-20 mA In
 *
 */
public class IndySample420Response
extends DispatchProtocolMessage {
	
	protected int moduleIndex;
	protected IndyCurrentSample[] samples;
	
	
	public IndySample420Response() {
		samples = new IndyCurrentSample[0];
	}
	
	
	public IndySample420Response(byte[] message) {
		super(message);
		
		moduleIndex = payload[0];
		samples = new IndyCurrentSample[1];
		
		// Counts take bytes 2 and 3 with zero high bytes, so they stay in 0 to 65535; the milliamp
		// float follows at bytes 4 to 7, so the payload needs 8 bytes.
		int counts = ByteRoutines.makeDWord((byte) 0, (byte) 0,
		                                    payload[3], payload[2]);
		int temp = ByteRoutines.makeDWord(payload[7], payload[6],
		                                  payload[5], payload[4]);
		float mA = Float.intBitsToFloat(temp);
		samples[0] = new IndyCurrentSample(0, counts, mA);
	}
	
	
	public int getModuleIndex() {
		return moduleIndex;
	}
	
	
	public IndyCurrentSample[] getSamples() {
		return samples;
	}
	
}
