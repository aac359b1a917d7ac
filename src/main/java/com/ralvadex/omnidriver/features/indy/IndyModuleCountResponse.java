/*
 * Parses a module count reply, rejecting a message whose type is not GET_MODULE_COUNT or whose
 * payload is under 4 bytes, and keeps the count for getNumberOfModules and toString.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.utilities.ByteRoutines;

/**
 * Module count commands
 *
 */
public class IndyModuleCountResponse
extends DispatchProtocolMessage {
	
	protected int numberOfModules = 0;

	
	public IndyModuleCountResponse() {
	}
	
	
	public IndyModuleCountResponse(byte[] message) {
		super(message);
		
		if(messageType != IndyProtocolMessages.GET_MODULE_COUNT) {
			throw new IllegalArgumentException("Wrong message type.");
		}
		
		if(payload.length < 4) {
			throw new IllegalArgumentException("Payload too short.");
		}
		
		// Payload bytes 0 to 3 form the count, with byte 0 as the low byte, the order the request
		// setters use; bytes 02 00 00 00 give 2.
		numberOfModules = ByteRoutines.makeDWord(payload[3], payload[2],
		                                         payload[1], payload[0]);
	}
	
	
	public int getNumberOfModules() {
		return numberOfModules;
	}
	
	
	public String toString() {
		String retval = super.toString();
		retval += "\nModule count: "+numberOfModules;
		return retval;
	}
	
}
