/*
 * Reads an STS board temperature with the same query as the QEPro variant: message 0x400001 with
 * payload byte 2. The first four reply bytes form a little-endian float in Celsius.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BoardTemperatureImpl_STS extends BoardTemperatureImpl {

	
	protected STS spectrometer;

	public BoardTemperatureImpl_STS(STS sts, USBInterface usbInt) {
		super(usbInt);
		spectrometer = sts;
	}
    
	public double getBoardTemperatureCelsius() throws IOException {
		
  		byte[] payload = new byte[1];
  		payload[0] = 2;

		byte[] result = spectrometer.queryDevice(0x400001, payload);

		// No reply, or a reply of fewer than four bytes, throws IOException instead of returning a
		// value.
		if (null != result && result.length >= 4) {
			// little-endian IEEE 754 float
			int bits = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
			float temp = Float.intBitsToFloat(bits);
			return temp;

		} else {
			throw new IOException("Failed to read temperature.");
		}

	}
	
}
