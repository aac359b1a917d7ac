/*
 * Parses a module's fixed-information reply into its index, the number of channels of each kind,
 * the GPIO count and a 16-byte serial number. The message constructor rejects a reply of the wrong
 * type, or one with fewer than 24 payload bytes, before reading any field. The no-argument form
 * leaves the counts at zero and the serial number empty.
 */
package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;

public class IndyFixedInfoResponse
	extends DispatchProtocolMessage {

	protected byte moduleIndex;
	protected byte numberOfVoltageIn;
	protected byte numberOfVoltageOut;
	protected byte numberOfCurrentIn;
	protected byte numberOfCurrentOut;
	protected byte numberOfGPIO;
	/**
	 * Starts as an empty array, so getSerialNumber does not return null on an unparsed instance.
	 */
	protected byte[] serialNumber = new byte[0];
	
	public IndyFixedInfoResponse() {
		super();
	}
	public IndyFixedInfoResponse(byte[] message) {
		super(message);
		if(messageType != IndyProtocolMessages.GET_FIXED_INFO) {
			throw new IllegalArgumentException("Wrong message type.");
		}
		// 24 bytes cover the counts at bytes 0-5 and the serial number at bytes 8-23; bytes 6-7
		// are skipped.
		if(payload.length < 24) {
			throw new IllegalArgumentException("Payload too short.");
		}
		int i = 0;
		moduleIndex = payload[i]; i++;
		// The GPIO count comes second in the payload, ahead of the voltage and current counts,
		// which differs from the field declaration order.
		numberOfGPIO = payload[i]; i++;
		numberOfVoltageIn = payload[i]; i++;
		numberOfVoltageOut = payload[i]; i++;
		numberOfCurrentIn = payload[i]; i++;
		numberOfCurrentOut = payload[i]; i++;
		i = 8;
		serialNumber = new byte[16];
		for(int j = 0; j < 16; j++, i++) {
			serialNumber[j] = payload[i]; 
		}
	}
	
	public byte getModuleIndex() {
		return moduleIndex;
	}
	public byte getNumberOfCurrentIn() {
		return numberOfCurrentIn;
	}
	public byte getNumberOfCurrentOut() {
		return numberOfCurrentOut;
	}
	public byte getNumberOfGPIO() {
		return numberOfGPIO;
	}
	public byte getNumberOfVoltageIn() {
		return numberOfVoltageIn;
	}
	public byte getNumberOfVoltageOut() {
		return numberOfVoltageOut;
	}
	public byte[] getSerialNumber() {
		// Returns the internal array itself, so a caller's changes to it alter this response.
		return serialNumber;
	}
	
	private static String __extern__ = "__extern__\n"
+"<init>,()V\n"
+"<init>,([B)V\n"
+"getModuleIndex,()B\n"
+"getNumberOfCurrentIn,()B\n"
+"getNumberOfCurrentOut,()B\n"
+"getNumberOfGPIO,()B\n"
+"getNumberOfVoltageIn,()B\n"
+"getNumberOfVoltageOut,()B\n"
+"getSerialNumber,()[B\n";
}
