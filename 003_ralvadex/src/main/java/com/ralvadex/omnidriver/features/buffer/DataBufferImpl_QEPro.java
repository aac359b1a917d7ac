/*
 * Implements the data buffer for a QEPro. Every operation is a single command or query sent
 * through the spectrometer object. Four-byte replies and payloads are read and written least
 * significant byte first.
 */
package com.ralvadex.omnidriver.features.buffer;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class DataBufferImpl_QEPro extends DataBufferImpl {
	
	protected QEPro spectrometer;

	public DataBufferImpl_QEPro(QEPro qe, USBInterface usbInt) {
		super(usbInt);
		spectrometer = qe;
	}

	public void clearBuffer() throws IOException {
		spectrometer.sendCommandToDevice(0x100830, null);
	}

	public int getBufferCapacity() throws IOException {
		byte[] result = spectrometer.queryDevice(0x100822, null);
		// Reads the reply's first four bytes as a little-endian count.
		int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
		return retval;
	}

	public int getBufferCapacityMaximum() {
   	 	try {
			// On a missing, short or failed reply the maximum falls back to 1, the same as the
			// minimum, so callers still get a usable range.
			byte[] result = spectrometer.queryDevice(0x100820, null);
			if (null == result || result.length < 4)
				return 1;
			int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
			return retval;
   	 	}	catch (IOException ioe) {
   	 		return 1;
   	 	}
	}

	public int getBufferCapacityMinimum() {
		return 1;
	}

	public int getNumberOfElements() throws IOException {
		byte[] result = spectrometer.queryDevice(0x100900, null);
		// Unlike the maximum, a bad reply here is an error and is not replaced by a default.
		if (null == result || result.length < 4)
			throw new IOException("Failed to get number of buffered spectra.");
		int retval = ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
		return retval;
	}

	public void setBufferCapacity(int bufferSize) throws IOException {
		byte[] payload = new byte[4];

		// little-endian
		payload[0] = (byte) (bufferSize & 0xFF);
		// Shift binds tighter than &, so each byte is (bufferSize >> n) & 0xFF. For example, 5000
		// (0x1388) becomes 88 13 00 00.
		payload[1] = (byte) (bufferSize >> 8 & 0xFF);
		payload[2] = (byte) (bufferSize >> 16 & 0xFF);
		payload[3] = (byte) (bufferSize >> 24 & 0xFF);

		if (!spectrometer.sendCommandToDevice(0x100832, payload))
			throw new IOException("Failed to set data buffer capacity.");
	}

	

	public void abortAcquisition() throws IOException {
		spectrometer.sendCommandToDevice(0x100000, null);
	}

	public void startAcquisition() throws IOException {
		spectrometer.sendCommandToDevice(0x100902, null);
	}
}
