package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * MMSRamanSpectrometer is the abstract superclass of the MMS Raman
 * spectrometer classes. It builds on USBSpectrometer.
 *
 * @see		USBSpectrometer
 */
public abstract class MMSRamanSpectrometer extends USBSpectrometer {
	private byte[] packetBuffer = new byte[MAX_PACKET_SIZE];

	/**
	 * The input buffer.
	 */
	protected byte[] in;

	/**
	 * The output buffer.
	 */
	protected byte[] out;

	private static final short DATA_OUT = 0x04;
	private static final short HIGH_SPEED_DATA_IN = 0x86;
	private static final short DATA_IN = 0x88;

	/**
	 * The end point descriptors.
	 */
	protected USBEndpointDescriptor dataOutEndPoint = null;
	protected USBEndpointDescriptor highSpeedInEndPoint = null;
	protected USBEndpointDescriptor lowSpeedInEndPoint = null;

	private static final short MAX_PACKET_SIZE = 64;

	/**
	 * The creator of MMSRamanSpectrometers.
	 */
	public MMSRamanSpectrometer() throws IOException {
		super(false);
		setEndpoints();
		in = usb.getInputBuffer();
		out = usb.getOutputBuffer();
	}

	/**
	 * The sole creator of end point descriptors.
	 */
	public void setEndpoints() {
		dataOutEndPoint = new USBEndpointDescriptor(
			(byte)7,                                               // bLength
			(byte)5,                                               // bDescriptorType
			DATA_OUT,                                              // bEndpointAddress
			(byte)2,                                               // bmAttributes (bulk)
			MAX_PACKET_SIZE,                                       // wMaxPacketSize
			(byte)0                                                // bInterval
		);
    
		highSpeedInEndPoint = new USBEndpointDescriptor(
			(byte)7,                                               // bLength
			(byte)5,                                               // bDescriptorType
			HIGH_SPEED_DATA_IN,                                    // bEndpointAddress
			(byte)2,                                               // bmAttributes (bulk)
			MAX_PACKET_SIZE,                                       // wMaxPacketSize
			(byte)0                                                // bInterval
		);
    
		lowSpeedInEndPoint = new USBEndpointDescriptor(
			(byte)7,                                               // bLength
			(byte)5,                                               // bDescriptorType
			DATA_IN,                                               // bEndpointAddress
			(byte)2,                                               // bmAttributes (bulk)
			MAX_PACKET_SIZE,                                       // wMaxPacketSize
			(byte)0                                                // bInterval
		);
	}

	/**
	 * Access End Point by number (1 = data out, 2 = high speed in, 3 = low speed in).
	 */
	public USBEndpointDescriptor getEndpoint(int endPoint) throws IllegalArgumentException {
		USBEndpointDescriptor usedEndPoint = null;

		switch (endPoint) {
		case 1 :
			usedEndPoint = dataOutEndPoint ;
		break;

		case 2 :
			usedEndPoint = highSpeedInEndPoint ;
		break;

		case 3 :
			usedEndPoint = lowSpeedInEndPoint ;
		break;

		default :
		throw new IllegalArgumentException ("End Point number invalid.") ;
		}

		return (usedEndPoint);
	}

	/**
	 * Given the sub-text field, get the reference to the appropriate laser.
	 *
	 * @param subNum	The sub-text field number.
	 * @return		The laser at that number.
	 */
	public abstract Laser getLaser(int subNum);

	// ---------------------------------------------------------------- process

	/**
	 * Process the operation code with default schema 1 and default command length of 6.
	 *
	 * @param   opCode         the operation code to process.
	 * @return	the response buffer.
	 */
	public byte [] process(byte opCode) throws IOException {
		return(process(opCode, (byte)0x06, (byte)0x01, (byte)0x01, lowSpeedInEndPoint, dataOutEndPoint));
	}

	/**
	 * Process the operation code with schema out and in defined in the argument and command length of 6,
	 * and the endpoints for in and out are set to their defaults.
	 *
	 * @param   opCode         the operation code to process. <br>
	 *          schemaOut      the schema of the outgoing data.
	 *          schemaIn       the expected schema of the incoming data.
	 * @return	the response buffer.
	 */
	public byte [] process(byte opCode, byte schemaOut, byte schemaIn)  throws IOException {
		return(process(opCode, (byte)0x06, schemaOut, schemaIn, lowSpeedInEndPoint, dataOutEndPoint));
	}

	/**
	 * Process the operation code with default schema 1 and command length
	 * defined within the argument and the endpoints for in and out are set to their defaults.
	 *
	 * @param   opCode         the operation code to process.
	 *          length         the command length.
	 * @return	the response buffer.
	 */
	public byte [] process(byte opCode, int length)  throws IOException {
		return(process(opCode, length, (byte)0x01, (byte)0x01, lowSpeedInEndPoint, dataOutEndPoint));
	}

	/**
	 * Process the operation code with schema out and in and command length
	 * defined within the argument and the endpoints for in and out are set to their defaults.
	 *
	 * @param   opCode         the operation code to process. <br>
	 *          length         the command length. <br>
	 *          schemaOut      the schema of the outgoing data.
	 *          schemaIn       the expected schema of the incoming data.
	 * @return	the response buffer.
	 */
	public byte [] process(byte opCode, int length, byte schemaOut, byte schemaIn) throws IOException {
		return(process(opCode, length, schemaOut, schemaIn, lowSpeedInEndPoint, dataOutEndPoint));
	}

	/**
	 * Process the operation code with schema out and in and command length
	 * defined within the argument, sending the given data after the 64 byte header.
	 * The out buffer is enlarged if it is smaller than the command length.
	 *
	 * @param   opCode         the operation code to process. <br>
	 *          length         the command length. <br>
	 *          data           the data placed at offset 64 of the out buffer. <br>
	 *          schemaOut      the schema of the outgoing data.
	 *          schemaIn       the expected schema of the incoming data.
	 * @return	the response buffer.
	 */
	public byte [] process(byte opCode, int length, byte[] data, byte schemaOut, byte schemaIn) throws IOException {
		if (out.length < length) {
			logger.fine("Out buffer too small; reallocating.");
			byte[] temp = out;
			usb.increaseOutputBufferSize(length);
			out = usb.getOutputBuffer();
			System.arraycopy(temp, 0, out, 0, MAX_PACKET_SIZE);
		}
		System.arraycopy(data, 0, out, MAX_PACKET_SIZE, data.length);
		return(process(opCode, length, schemaOut, schemaIn, lowSpeedInEndPoint, dataOutEndPoint));
	}

	/**
	 * Process the operation code with schema out and in and command length 
	 * defined within the arguments as well as the USB endpoints for out and in defined by the arguments also.
	 *
	 * @param   opCode			the operation code to process.<br>
	 *          length			the command length.<br>
	 *          schemaOut		the schema of the outgoing data.<br>
	 *          schemaIn		the expected schema of the incoming data.<br>
	 *          inEndPoint		USBEndpointDescriptor for In endpoint.<br>
	 *          outEndPoint		USBEndpointDescriptor for Out endpoint.<br>
	 * @return	the response buffer.
	 */
	public byte [] process(byte opCode, int length, byte schemaOut, byte schemaIn, USBEndpointDescriptor inEndPoint, USBEndpointDescriptor outEndPoint) throws IOException {
		assert (out.length >= length);

		/**
		 * Fill out buffer.
		 */
		out[0] = opCode ;
		out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(length));      //Byte 1
		out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(length));     //Byte 2
		out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(length));     //Byte 3
		out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(length));    //Byte 4
		out[5] = schemaOut;

		// Send out data.
		if (length > MAX_PACKET_SIZE) {
			byte[] temp = new byte[MAX_PACKET_SIZE];

			int bytesToGo = length;
			int bytesToTransfer;
			int i;
			int numPackets = 0;
			int position = 0;
			while (bytesToGo > 0) {
				if (MAX_PACKET_SIZE < bytesToGo) {
					bytesToTransfer = MAX_PACKET_SIZE;
					position = (MAX_PACKET_SIZE * numPackets);
				}
				else {
					bytesToTransfer = bytesToGo;
					position = (MAX_PACKET_SIZE * numPackets);
					for (i = bytesToTransfer; i < MAX_PACKET_SIZE; i++) {
						temp[i] = (byte)0;
					}
				}

				System.arraycopy(out, position, temp, 0, bytesToTransfer);
				usb.bulkOut(outEndPoint, temp, bytesToTransfer);

				bytesToGo -= bytesToTransfer;
				numPackets++;
			}
		}
		else {
			// Send out data.
			usb.bulkOut(outEndPoint, out, MAX_PACKET_SIZE);
		}

		// Read in reply.
		usb.bulkIn(inEndPoint, in, MAX_PACKET_SIZE);

		// Extract data from in buffer.
		byte responseOpCode = in[0];
		int responseSize = ByteRoutines.makeDWordLE(in[1],in[2],in[3],in[4]);
		if (responseSize <= 0) {
			assert (in[6] != (byte)0x01);
			responseSize = MAX_PACKET_SIZE;
		}
		byte responseSchema = in[5];


		if (in.length < responseSize) {
			logger.fine("In buffer too small; reallocating.");
			byte[] temp = in;
			usb.increaseInputBufferSize(responseSize);
			in = usb.getInputBuffer();
			System.arraycopy(temp, 0, in, 0, MAX_PACKET_SIZE);
		}

		/**
		 * Keep track of how many bytes we have left to transfer.
		 *
		 * NOTE: responseSize is the number of bytes to transfer in the entire
		 *       communication (including the 64 bytes already received).  So,
		 *       bytesToGo is this number minus 64 because 64 bytes have already
		 *       been received and are in the in buffer.
		 */
		int bytesToGo = responseSize - MAX_PACKET_SIZE;
		int pos = MAX_PACKET_SIZE; // Must keep known place in the in buffer.

		/**
		 * If the number of bytes to send returned is greater than the bytes already received...
		 */
		while (bytesToGo > 0) {
			/**
			 * Set the number of bytes to transfer this iteration of the while loop to whichever is
			 * smaller: MAX_PACKET_SIZE or the number of bytes left to be transfered.
			 */
			int bytesToTransfer = (MAX_PACKET_SIZE < bytesToGo) ? MAX_PACKET_SIZE : bytesToGo;

			/*
			 * Read the next packet into the packet buffer.
			 */
			usb.bulkIn(inEndPoint, packetBuffer, MAX_PACKET_SIZE);

			/*
			 * Copy the received bytes from the packet buffer into the in buffer.
			 */
			System.arraycopy(packetBuffer, 0, in, pos, bytesToTransfer);

			/*
			 * Subtract the number of bytes transfered this iteration from the number 
			 * needed to be transfered.
			 */
			bytesToGo -= bytesToTransfer;

			/*
			 * Increase the position by 64 bytes because we've used up the entire packet buffer and
			 * are now onto the next packet for processing.
			 */
			pos += MAX_PACKET_SIZE;
		}

		// If the status byte of the response does not report success, report the failure.
		if (in[6] != (byte)0x01) {
			if (opCode == (byte)0x11)
				throw new IOException("Read returned failure/error");
			Error error = getLastError();
			throw new IOException("Read returned failure/error\n"+
			"  last error: "+error.toString());
		}

		// NOTE: We put this comparison here because we want to know what kind of
		// error was returned before we bother to check if there is
		// something wrong with the response schema (but only after we test to see if it's a bad
		// response packet overall).
		if (responseOpCode != opCode)
		throw new IOException("Command and response opcodes did not match");
		if (responseSchema != schemaIn)
		throw new IOException("Invalid response schema.");


		return in;
	}


	public String trimTrailingNulls(String toTrim) {
		int firstNull = toTrim.indexOf((char)0);
		if (firstNull < 0) {
			return toTrim;
		}
		return toTrim.substring(0, firstNull);
	}




	/*
	 * ---------------------------------------------------------------------------
	 *                          T*R*O*U*B*L*E*S*H*O*O*T*I*N*G                                    
	 * --------------------------------------------------------------------------- 
	 */
	/**
	 * Get information about the last error returned by the MMS.
	 *
	 * @return	error message explaining the error.
	 */
	public Error getLastError() throws IOException {
        Error e;
        synchronized (in){
            synchronized(out) {
                int commandSize = 6;
                int responseSize = 64;

                // Capture current error state.
                process((byte)0x11);


                // Extract bytes 7 and 8 (code), and 9 and 10 (type).
                short code = ByteRoutines.makeWordLE(in[7], in[8]);
                short type = ByteRoutines.makeWordLE(in[9], in[10]);

                // Return new Error with the appropriate information.
                e= new Error (type, code);
            }
        }
        return e;
	}


	/**
	 * Stores error information.
	 */
	public class Error {
		/** The type of the error. */
		short type;
		/** The code of the error. */
		short code;

		/**
		 * Create an Error with the given error info.
		 *
		 * @param type	the type of the error
		 * @param code	the code of the involved process
		 */
		public Error(short type, short code) {
			this.type = type;
			this.code = code;
		}

		/**
		 * Return a string representation of the error.
		 *
		 * @return	the string representation of the "English-translated" error.
		 */
		public String toString() {
			// Get the last error type and code.
			String errorCode = null;
			String errorType = null;


			// Handle the code (and set its string.)
			switch (code) {
			case 0x0000 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_none");
			break;

			case 0x0001 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_memory");
			break;

			case 0x0002 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_io");
			break;

			case 0x0003 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_interrupt");
			break;

			case 0x0004 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_timer");
			break;

			case 0x0005 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_i2c");
			break;

			case 0x0006 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_adc");
			break;

			case 0x0007 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_afe");
			break;

			case 0x0008 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_eeprom_dsp");
			break;

			case 0x0009 :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_eeprom_usb");
			break;

			case 0x000A :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_usb_controller");
			break;

			case 0x000B :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_voltage");
			break;

			case 0x000C :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_usb_command");
			break;

			case 0x000D :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_non_specific");
			break;

			case 0x000E :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_calibration");
			break;

			case 0x000F :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_fpga");
			break;

			default :
			errorCode = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_CODE_non_specific");
			}


			// Handle the type (and set its string.)
			switch (type) {
			case (short)0x0000 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_none");
			break;

			case (short)0x0001 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_read_write_failure");
			break;

			case (short)0x0002 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_invalid_address");
			break;

			case (short)0x0004 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_invalid_parameter");
			break;

			case (short)0x0008 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_invalid_state");
			break;

			case (short)0x0010 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_allocation");
			break;

			case (short)0x0020 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_limit");
			break;

			case (short)0x0040 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_test_failure");
			break;

			case (short)0x0080 :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_non_specific");
			break;

			//The default error type is that it's not specifically identified.
			default :
			errorType = ResourceBundle.getBundle("com.ralvadex.omnidriver.spectrometer.mmsraman.constants.Bundle").getString("ERROR_TYPE_non_specific");
			}


			// Return the string describing the error type and code.
			return ("Error (type "+type+": "+errorType+", code "+code+": "+errorCode);
		}
	}
}
