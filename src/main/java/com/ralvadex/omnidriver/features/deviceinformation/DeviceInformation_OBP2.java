/*
 * Implements the device information calls over a binary message protocol. Each read sends one
 * fixed message code through queryDevice with no payload and decodes the reply. Each write packs
 * its argument into bytes and sends it through sendCommandToDevice. Numeric IDs travel as 4-byte
 * little-endian integers, and strings travel as raw bytes that are read back as US-ASCII. Null or
 * too-short replies and failed sends become IOExceptions with a message naming the operation.
 */
package com.ralvadex.omnidriver.features.deviceinformation;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Feature class for the device information for OBP2 device.
 * 
 */
public class DeviceInformation_OBP2 extends DeviceInformationImpl {

	/**
	 * Carries every query and command below; it must be non-null, because each method calls it
	 * without a check.
	 */
	protected OceanBinaryProtocolProvider device;
	
	/**
	 * The USB interface goes to the parent feature, and bn becomes the protocol device used by all
	 * later calls.
	 */
	public DeviceInformation_OBP2(OceanBinaryProtocolProvider bn, USBInterface usb) {
		super(usb);
		// set device data member
		device = bn;
	}

	/**
	 * Message 0x0600 returns the original vendor ID. Only the first four bytes are used, read
	 * little-endian, so a reply of 34 12 00 00 gives 0x1234; any further bytes are ignored.
	 */
	@Override
	public int readUsbOriginalVID() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0600, null);
		// check result
		if ((null == result) || (result.length < 4)) 
			throw new IOException("Failed to get original VID.");
		// get result
		return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
	}

	/**
	 * Uses message 0x0601 with the same four-byte minimum and little-endian decoding as
	 * readUsbOriginalVID.
	 */
	@Override
	public int readUsbVID() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0601, null);
		// check result
		if ((null == result) || (result.length < 4)) 
			throw new IOException("Failed to get VID value.");
		// get result
		return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
	}

	/**
	 * Packs the whole int as four little-endian bytes, the layout the reads decode, so vid 0x1234
	 * is sent as 34 12 00 00; bits above 16 are sent unchanged.
	 */
	@Override
	public void writeUsbVID(int vid) throws IOException {
		// get data
        byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(vid).array();
		// send command to device
		try {
			device.sendCommandToDevice(0x0602, data);
		}
		catch (IOException io) {
			// The new exception carries only the joined message text, with no separator; the
			// caught exception is not attached as its cause.
			throw new IOException("Failed to set VID."+io.getLocalizedMessage());
		}
	}

	/**
	 * The PID calls mirror the VID calls, using the next message codes 0x0603, 0x0604 and 0x0605.
	 */
	@Override
	public int readUsbOriginalPID() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0603, null);
		// check result
		if ((null == result) || (result.length < 4)) 
			throw new IOException("Failed to get original PID.");
		// get result
		return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
	}

	@Override
	public int readUsbPID() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0604, null);
		// check result
		if ((null == result) || (result.length < 4)) 
			throw new IOException("Failed to get PID value.");
		// get result
		return ByteRoutines.makeDWord(result[3], result[2], result[1], result[0]);
	}

	@Override
	public void writeUsbPID(int pid) throws IOException {
		// get data
        byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(pid).array();
		// send command to device
		try {
			device.sendCommandToDevice(0x0605, data);
		}
		catch (IOException io) {
			throw new IOException("Failed to set PID."+io.getLocalizedMessage());
		}
	}

	/**
	 * The one-byte minimum only rejects empty replies. The whole reply becomes the string, so any
	 * zero or trailing bytes the device sends stay in the result.
	 */
	@Override
	public String readOriginalManufacturerString() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0606, null);
		// check result
		if ((null == result) || (result.length < 1)) 
			throw new IOException("Failed to get original manufacturing string.");
		// get result
		return new String(result,  StandardCharsets.US_ASCII);
	}

	/**
	 * getBytes() encodes with the platform default charset, while the reads decode as US-ASCII;
	 * the two agree only for plain ASCII text. A null argument throws NullPointerException before
	 * anything is sent.
	 */
	@Override
	public void writeManufacturerString(String manufacture) throws IOException {
		// get data
        byte[] data = manufacture.getBytes();
		// send command to device
		try {
			device.sendCommandToDevice(0x0609, data);
		}
		catch (IOException io) {
			throw new IOException("Failed to set manufacturing string."+io.getLocalizedMessage());
		}
	}

	/**
	 * Uses the same decoding as the manufacturer reads; the model codes are 0x0607 for the
	 * original, 0x060A for the current value and 0x060B for the write.
	 */
	@Override
	public String readOriginalModelString() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0607, null);
		// check result
		if ((null == result) || (result.length < 1)) 
			throw new IOException("Failed to get original model string.");
		// get result
		return new String(result,  StandardCharsets.US_ASCII);
	}

	@Override
	public String readManufacturerString() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x0608, null);
		// check result
		if ((null == result) || (result.length < 1)) 
			throw new IOException("Failed to get manufacturing string.");
		// get result
		return new String(result,  StandardCharsets.US_ASCII);
	}

	@Override
	public String readModelString() throws IOException {
		// query device
		byte[] result = device.queryDevice(0x060A, null);
		// check result
		if ((null == result) || (result.length < 1)) 
			throw new IOException("Failed to get model string.");
		// get result
		return new String(result,  StandardCharsets.US_ASCII);
	}

	@Override
	public void writeModelString(String model) throws IOException {
		// get data
        byte[] data = model.getBytes();
		// send command to device
		try {
			device.sendCommandToDevice(0x060B, data);
		}
		catch (IOException io) {
			throw new IOException("Failed to set model string."+io.getLocalizedMessage());
		}
	}

	/**
	 * Sends message code 0 with no payload, and rewraps a failure the same way the writes do.
	 */
	@Override
	public void resetDevice() throws IOException {
		// send command to device
		try {
			device.sendCommandToDevice(0, null);
		}
		catch (IOException io) {
			throw new IOException("Failed to reset device."+io.getLocalizedMessage());
		}
	}

	// Parameter info for all public methods and constructors.
	private static String __extern__ = 
	"__extern__\n" +
	"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
	"readUsbOriginalVID,()I\n" +
	"readUsbVID,()I\n" +
	"writeUsbVID,(I)V\n" +
	"readUsbOriginalPID,()I\n" +
	"readUsbPID,()I\n" +
	"writeUsbPID,(I)V\n" +
	"readOriginalManufacturerString,()Ljava/lang/String;\n" +
	"writeManufacturerString,(Ljava/lang/String;)V\n" +
	"readOriginalModelString,()Ljava/lang/String;\n" +
	"readManufacturerString,()Ljava/lang/String;\n" +
	"readModelString,()Ljava/lang/String;\n" +
	"writeModelString,(Ljava/lang/String;)V\n" +
	"resetDevice,()V\n";


}
