package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.uniusb.UniUSB;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * USB access to a device through UniUSB.
 */
public class USBImpl implements USBInterface
{
	// Device
	protected long deviceID = -1;
	/**
	 * This flag gates every transfer and descriptor read. It is set only by a successful
	 * openDevice.
	 */
	protected boolean valid;

	// USB object
	protected UniUSB usb;

	// Logging object
	private Logger logger = Logger.getLogger("Spectrometer");

	// Buffers
	byte in[] = new byte[1024];
	/**
	 * These 1024-byte arrays are handed out to every feature and are shared by all of them.
	 */
	byte out[] = new byte[1024];

	/**
	 * Usb constructor.
	 */
	public USBImpl() {
		usb = new UniUSB();
	}

	/**
	 * Get the input data buffer.
	 * @return The data buffer.
	 */
	public byte[] getInputBuffer() {
		return in;
	}

	/**
	 * Get the output data buffer.
	 * @return The data buffer.
	 */
	public byte[] getOutputBuffer() {
		return out;
	}

	/**
	 * Increase the input buffer size
	 * @param size The new size.
	 */
	public void increaseInputBufferSize(int size) {
		in = new byte[size];
	}

	/**
	 * Increase the output buffer size
	 * @param size The new size.
	 */
	public void increaseOutputBufferSize(int size) {
		// The array is replaced without copying and the size is not checked. Features that fetched
		// the old array keep using it.
		out = new byte[size];
	}
	
	/**
	 * Performs a bulkIn using the endPointDescriptor specified 
	 * to the buffer byte array passed in
	 * @param endPointDescriptor The End Point Descriptor
	 * @param buffer The buffer
	 * @param dataLength The data length
	 * @throws IOException
	 */
	public void bulkIn(USBEndpointDescriptor endPointDescriptor, byte buffer[], int dataLength) throws IOException
	{
		// The transfer is refused before reaching UniUSB unless openDevice has succeeded.
		if (!valid) {
			throw new IOException("Invalid device descriptor (call openDevice() first)");
		}
		logger.finest("Bulk in.");

		usb.bulkIn(deviceID, endPointDescriptor, buffer, dataLength);
	}

	/**
	 * Performs a bulkout to the endpoint descriptor specified with the 
	 * buffer byte array passed in.
	 * @param endPointDescriptor The End Point Descriptor
	 * @param buffer The buffer
	 * @param dataLength The data length
	 * @throws IOException If there is a USB exception.
	 */
	public void bulkOut(USBEndpointDescriptor endPointDescriptor, byte buffer[], int dataLength) throws IOException
	{
		if (!valid) {
			throw new IOException("Invalid device descriptor (call openDevice() first)");
		}
		logger.finest("Bulk out.");

		usb.bulkOut(deviceID, endPointDescriptor, buffer, dataLength);
	}
	
	/**
	 * Utilizes the get descriptor method on the device.
	 * @param index The index into the descriptor string array.
	 * @return The device descriptor.
	 * @throws IOException
	 */
	public String readUSBStringDescriptor(int index) throws IOException 
	{
		if (!valid)
		{
			throw new IOException("Invalid device descriptor (call openDevice() first)");
		}
		logger.finest("Getting USB string descriptor...");
		
		// This is the same call as getUSBStringDescriptor, with logging added.
		return usb.getUSBStringDescriptor(deviceID, index);
	}

	/**
	 * Opens the device.
	 * @param vendorID The vendor ID
	 * @param prodID The product ID
	 * @param index The device index
	 * @throws IOException If the device cannot be opened - or not found.
	 */
	public void openDevice(int vendorID, int prodID, int index) throws IOException {
		// If opening throws, neither deviceID nor valid changes.
		deviceID = usb.openDevice(vendorID, prodID, index);
		valid = true;
	}

	/**
	 * Close the device.
	 * @throws IOException
	 */
	public void closeDevice() throws IOException {
		if (!valid) {
			throw new IOException("Invalid device descriptor (call openDevice() first)");
		}
		usb.closeDevice(deviceID);

		deviceID = -1;
	}

	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append("USB Device index ");
		msg.append(deviceID);
		msg.append("(");
		msg.append((valid ? "valid" : "invalid"));
		msg.append(")");

		return (msg.toString());
	}
	
	/**
	 * Retrieve the USB string descriptor.
	 * @param index The device descriptor
	 * @return The descriptor.
	 * @throws IOException
	 */
	public String getUSBStringDescriptor(int index) throws IOException
	{
		if (!valid)
		{
			throw new IOException("Invalid device descriptor (call openDevice() first)");
		}	
		return usb.getUSBStringDescriptor(deviceID, index);
	}

	/**
	 *	Determines whether the device is connected in USB2 mode.
	 *
	 * 	@return True if the USB layer reports USB2 mode.
	 */
	public boolean isUSB2Mode()
	{
		// Unlike the transfer methods, this does not check valid.
		return usb.isUSB2Mode();
	}
}
