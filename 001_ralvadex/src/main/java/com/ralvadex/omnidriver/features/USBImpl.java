package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USB;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * This class is the implementor for USBInterface.  This class basically
 * wraps a USB class. 
 */
public class USBImpl implements USBInterface {
	protected long deviceID = -1;
	/**
	 * This stays false until openDevice succeeds. Every transfer and descriptor method checks it
	 * and throws IOException.
	 */
	private boolean valid;   // True while a device is open
	private Logger logger =  Logger.getLogger("Spectrometer");	
	protected USB usb;
	
	/**
	 * These buffers are package-visible and handed out as the live arrays, not copies.
	 */
	byte in[] = new byte[1024];
	byte out[] = new byte[1024];
	
	/**
	 * This constructor is called from the spectrometer implementation
	 *
	 */
	public USBImpl() {
		usb = new USB();
	}
	
	/**
	 * This method can be used to allow access to the input
	 * buffer.
	 * 
	 * @return byte array containing data received from the spectrometer
	 */
	public byte[] getInputBuffer() {
		// A reference taken here still points at the old array after increaseInputBufferSize.
		return in;
	}
	
	/**
	 * This method can be used to allow access to the output
	 * buffer. 
	 * 
	 * @return byte array containing data to be sent to the spectrometer 
	 */
	public byte[] getOutputBuffer(){
		return out;
	}
 
	/**
	 * Allows client to increase the buffer size if it needs it
	 *  
	 * @param size the new buffer size in bytes
	 */
	public void increaseInputBufferSize(int size) {
		in = new byte[size];
	}

	/**
	 * Allows client to increase the buffer size if it needs it.
	 * 
	 * @param size the new buffer size in bytes
	 */
	public void increaseOutputBufferSize(int size) {
		// This replaces the array rather than growing it. Contents are lost, and a smaller size
		// shrinks the buffer.
		out = new byte[size];
	}

	/**
	* Timeout request for a USB endpoint. Only checks that a device is open;
	* no timeout is applied.
	*
	* @param endPointDescriptor - the USB endpoint to be set
	* @param timeoutMilliseconds - the timeout in milliseconds  
	* @throws IOException if no device is open
	* @return always 0
	*/
	public int setTimeout(USBEndpointDescriptor endPointDescriptor, int timeoutMilliseconds)
		throws IOException {
		if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
		logger.finest("USBImpl.setTimeout()");
		return 0;
	}
	
	
	/**
	 * Standard USB read method.
	 * 
	 * @param in USBEndpointDescriptor the end point to read from
	 * @param data buffer receiving the data
	 * @param size number of bytes to read
	 * @throws IOException 
	 */
	public void bulkIn(USBEndpointDescriptor in, byte data[], int size)
		throws IOException {
		if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
		logger.finest("Bulk in.");
		// The parameter in shadows the buffer field; here in is the endpoint, and data is the
		// buffer.
		usb.bulkIn(deviceID, in, data,size);
	}


	/**
	 * Standard USB write method.
	 * 
	 * @param out the USBEndpointDescriptor to write to
	 * @param data buffer holding the data to send
	 * @param size number of bytes 
	 * @throws IOException 
	 */
	public void bulkOut(USBEndpointDescriptor out, byte data[], int size)
		throws IOException {
		if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
		logger.finest("Bulk out.");
		// The parameter out shadows the buffer field; here out is the endpoint.
		usb.bulkOut(deviceID, out, data, size);
	}
	
	/**
	 * This method reads a USB string descriptor from the spectrometer.
	 * 
	 * @param num The number of the USB string descriptor to be read.
	 * @return The contents of the USB descriptor in string form
	 */
	public String readUSBStringDescriptor(int num) throws IOException{
		if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
		logger.finest("Getting USB string descriptor...");
		return usb.getUSBStringDescriptor(deviceID, num);
	}
 
    
	/**
	 * This method opens a device that is connected to the computer's USB
	 * port.
	 * 
	 * @param vendorID the USB vendor identifier
	 * @param productID the USB product identifier
	 * @param deviceNum USB devices with the same VID/PID pair are enumerated via integers.
	 * @throws IOException
	 */      
	public void openDevice(int vendorID, int productID, int deviceNum) throws IOException{
		// valid is set only after usb.openDevice returns. If that call throws, the state is left
		// unchanged.
		deviceID = usb.openDevice(vendorID, productID, deviceNum);
		valid = true;
	}
	
	
	/**
	 * This method closes the currently open device.
	 * @throws IOException
	 */
	public void closeDevice() throws IOException {
		// A second close throws, because valid is already cleared.
		if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");		
		usb.closeDevice(deviceID);
		// These are reset only after usb.closeDevice returns. If it throws, the device still
		// counts as open.
		deviceID = -1;
		valid = false;
	}


	/**
	 * @return the device index and whether a device is open
	 */
	public String toString() {
		// The output looks like "USB Device index 0(valid)", with no space before the parenthesis.
		return new String("USB Device index " + deviceID + "(" +
		((valid) ? "valid" : "invalid") + ")");
	}


	/**
	 * This does the same as readUSBStringDescriptor, without the log line.
	 */
	public String getUSBStringDescriptor(int index) throws IOException {
		if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
		return usb.getUSBStringDescriptor(deviceID, index);
	}

	public boolean isUSB2Mode() {
		// Unlike the transfer methods, this does not check for an open device.
		return usb.isUSB2Mode();
	}
	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,()V\n" +
		"getInputBuffer,()[B\n" +
		"getOutputBuffer,()[B\n" +
		"increaseInputBufferSize,(I)V\n" +
		"increaseOutputBufferSize,(I)V\n" +
		"setTimeout,(Lcom/ralvadex/uniusb/USBEndpointDescriptor;I)I\n" +
		"bulkIn,(Lcom/ralvadex/uniusb/USBEndpointDescriptor;[BI)V\n" +
		"bulkOut,(Lcom/ralvadex/uniusb/USBEndpointDescriptor;[BI)V\n" +
		"readUSBStringDescriptor,(I)Ljava/lang/String;\n" +
		"openDevice,(III)V\n" +
		"closeDevice,()V\n" +
		"toString,()Ljava/lang/String;\n"+
		"getUSBStringDescriptor,(I)Ljava/lang/String;\n" +
		"isUSB2Mode,()Z\n";
}
