package com.ralvadex.omnidriver.features;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USB;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.logging.Logger;

/** Implementation for the USB related features.
  */
public class USBImpl implements USBInterface
{
  /** The index used by the native code (jni) to access its internal structure for managing the usb device.
    */
  protected long deviceID = -1;

  /** Set once a device has been opened.
    */
  private boolean valid;

  /** Used to actually perform USB operations.
    */
  protected USB usb;

  /** The logger.
    */
  private Logger logger = Logger.getLogger("Spectrometer");

  /** The in buffer.
    */
  byte[] in = new byte[1024];

  /** The out buffer.
    */
  byte[] out = new byte[1024];

  /**
    * The constructor for this class.
    * @param usb1xMode Passed on to the underlying USB object.
    */
  public USBImpl(boolean usb1xMode)
  {
    this.usb = new USB(usb1xMode);
  }

  /** @return The input buffer.
    */
  public byte[] getInputBuffer()
  {
    // The buffer itself is returned. After a resize, references obtained earlier still point to
    // the old array.
    return in;
  }

  /** @return The output buffer.
    */
  public byte[] getOutputBuffer()
  {
    return out;
  }

  /** Increase the input buffer size to the given size.
    * @param size The new size for the input buffer.
    */
  public void increaseInputBufferSize(int size)
  {
    in = new byte[size];
  }

  /** Increase the output buffer size to the given size.
    * @param size The new size for the output buffer.
    */
  public void increaseOutputBufferSize(int size)
  {
    // This allocates a new zero-filled array of exactly size bytes, which may be smaller than
    // before, and drops the old contents. The input buffer resize behaves the same way.
    out = new byte[size];
  }

  /** Sets the timeout of the usb device to the given period of time in milliseconds.
    * @param endPointDescriptor The descriptor of which the timeout is set to.
    * @param timeoutMilliseconds The time in milliseconds the timeout is set to.
    * @return The result of the underlying USB call.
    * @throws IOException if the class is not valid.
    */
  public int setTimeout(USBEndpointDescriptor endPointDescriptor, int timeoutMilliseconds) throws IOException
  {
    // Every device call except isUSB2Mode checks valid first, so nothing reaches the USB layer
    // with the initial deviceID of -1 before openDevice has succeeded.
    if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");

      logger.finest("USBImpl.setTimeout()");
      // The result of the USB call is returned unchanged.
      return this.usb.setTimeout(deviceID, endPointDescriptor, timeoutMilliseconds);
  }

  /** Perform a bulk read on the given endpoint for the given number of bytes.
    * The contents of the read are stored in the byte array.
    * @param endPointDescriptor The endpoint to perform the read on.
    * @param message The byte array where the results of the read are to be stored.
    * @param size The size of the buffer.
    * @throws IOException if the class is invalid.
    */
  public void bulkIn(USBEndpointDescriptor endPointDescriptor, byte[] message, int size) throws IOException
  {
    if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
     
    logger.finest("Bulk in.");
    // The buffer and size are passed straight through, and the data read lands in message.
    this.usb.bulkIn(deviceID, endPointDescriptor, message, size);
  }

  /** Perform a bulk write on the given endpoint for the given number of bytes.
    * @param endPointDescriptor The endpoint to perform the write on.
    * @param message The byte array holding the data to be written.
    * @param size The size of the buffer.
    * @throws IOException if the class is invalid.
    */
  public void bulkOut(USBEndpointDescriptor endPointDescriptor, byte[] message, int size) throws IOException
  {
    if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
     
    logger.finest("Bulk out.");
    this.usb.bulkOut(deviceID, endPointDescriptor, message, size);
  }

  /** Reads the USB string descriptor with the given index number.
    * @param DescriptorIndexNumber The index of the descripter.
    * @return The string contained in the target descriptor.
    * @throws IOException if the class is invalid.
    */
  public String readUSBStringDescriptor(int DescriptorIndexNumber) throws IOException
  {
    if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
     
    logger.finest("Getting USB string descriptor...");
    return this.usb.getUSBStringDescriptor(deviceID, DescriptorIndexNumber);
  }

  /** Attempt to open the device with the given vendor ID, product ID and index.  The valid flag is set to 'true' if the open is successful.
    * @param vid The vendor ID of the device.
    * @param pid The product ID of the device.
    * @param deviceIndex The index of the device.
    * @throws IOException if opening the device fails.
    */
  public void openDevice(int vid, int pid, int deviceIndex) throws IOException
  {
    // valid is set only after the USB open returns. If it throws, the flag and deviceID keep their
    // previous values.
    this.deviceID = this.usb.openDevice(vid,pid,deviceIndex);
    this.valid = true;
  }

  /** Closes the currently opened device.
    * @throws IOException if the class is invalid.
    */
  public void closeDevice() throws IOException
  {
    if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
     
    this.usb.closeDevice(deviceID);
    // deviceID goes back to -1, which toString then reports.
    deviceID = -1;
  }

  /** @return A string describing the usb device. 
    */
  public String toString()
  {
    return new String("USB Device index " + deviceID + "(" + (valid ? "valid" : "invalid") + ")");
  }

  /**
   * Reads the USB string descriptor with the given index number.
   * Whichever string descriptor is referred to by descriptorIndexNumber is returned
   *
   * @param descriptorIndexNumber Index number of the descriptor to be retrieved
   * @return The retrieved string descriptor
   * @throws IOException if the class is invalid.
   */
  public String getUSBStringDescriptor(int descriptorIndexNumber) throws IOException
  {
    if (!valid) throw new IOException("Invalid device descriptor (call openDevice() first)");
     
    return this.usb.getUSBStringDescriptor(deviceID, descriptorIndexNumber);
  }

  /** Query the underlying USB object for the device speed.
    *
    * @return True if the device is currently running in High Speed (USB2) mode
    */
  public boolean isUSB2Mode()
  {
    // This does not check valid, so it answers even when no device is open.
    return this.usb.isUSB2Mode();
  }

  private static String __extern__ = "__extern__\n<init>,(Z)V\ngetInputBuffer,()[B\ngetOutputBuffer,()[B\nincr"+
"easeInputBufferSize,(I)V\nincreaseOutputBufferSize,(I)V\nsetTimeout,(Lcom/oceanop"+
"tics/uniusb/USBEndpointDescriptor;I)I\nbulkIn,(Lcom/ralvadex/uniusb/USBEndpoin"+
"tDescriptor;[BI)V\nbulkOut,(Lcom/ralvadex/uniusb/USBEndpointDescriptor;[BI)V\nr"+
"eadUSBStringDescriptor,(I)Ljava/lang/String;\nopenDevice,(III)V\ncloseDevice,()V\n"+
"toString,()Ljava/lang/String;\ngetUSBStringDescriptor,(I)Ljava/lang/String;\nisUSB"+
"2Mode,()Z\n";

}
