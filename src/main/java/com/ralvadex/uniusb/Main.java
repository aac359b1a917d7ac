/*
 * Opens a USB device by vendor ID, product ID and index, prints its string descriptor, then
 * queries 17 slots and prints each reply as text and as hex before closing the device. The
 * constructor does all the work in that order and returns early if opening fails. Each slot is
 * read through getInfo, which sends a two-byte command on the bulk out endpoint and reads the
 * reply on the bulk in endpoint. The deviceID and both endpoint descriptors are fields so getInfo
 * can share them.
 */
package com.ralvadex.uniusb;

import java.text.DecimalFormat;

public class Main
{
  int prodID, vendorID, index;
  /**
   * This stays 1 if openDevice throws; that, or a negative ID returned by openDevice, stops the run.
   */
  long deviceID = 1;
  UniUSB usb;
  
  /**
   * By the USB endpoint address layout, bit 7 clear means OUT, so 0x02 is OUT endpoint 2, and 0x87
   * below is IN endpoint 7.
   */
  private static final short DATA_OUT = 0x02;
  private static final short LOW_SPEED_DATA_IN = 0x87;
  private static final short MAX_PACKET_SIZE = 64;
  
  /**
   * Built here rather than read from the device, then passed to bulkOut; attributes 0x2 mean bulk
   * transfer.
   */
  USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
    (byte)0x07, // bLength
    (byte)0x05, // bDescriptorType
    (DATA_OUT), // bEndpointAddress
    (byte)0x2, // bmAttributes,
    MAX_PACKET_SIZE, // wMaxPacketSize
    (byte)0); //bInterval
    
    USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
      (byte)0x07, // bLength
      (byte)0x05, // bDescriptorType
      (LOW_SPEED_DATA_IN), // bEndpointAddress
      (byte)0x2, // bmAttributes,
      MAX_PACKET_SIZE, // wMaxPacketSize
      (byte)0); //bInterval

  public Main(String[] args)
  {
    usb = new UniUSB();
    vendorID = 0x2457;
    
    if (0 == args.length)
    {
      prodID = 0x1002;
      index = 0;
    }
    else
    {
      // Both arguments are hex, so arguments 1002 and 0 select product 0x1002, index 0.
      prodID = Integer.parseInt(args[0], 16);
      index = Integer.parseInt(args[1], 16);
    }
    
    // The IDs print in decimal, so product 0x1002 shows as 4098.
    System.err.println("Opening device " + prodID + ", index " + index);
    
    // Set only after openDevice returns, so a failure in getUSBStringDescriptor still closes the
    // opened device before returning.
    boolean opened = false;
    try
    {
      deviceID = usb.openDevice(vendorID, prodID, index);
      opened = true;
      System.err.println("Descriptor is [" + 
        usb.getUSBStringDescriptor(deviceID, index) + "]");
    }
    catch(Exception e)
    {
      if (opened && deviceID >= 0)
      {
        try
        {
          usb.closeDevice(deviceID);
        }
        catch(Exception ce)
        {
          System.err.println("Unable to close device. Sorry.");
        }
      }
      System.err.println("Unable to open device. Exiting.");
      return;
    }
    
    if (deviceID < 0)
    {
      System.err.println("Unable to open device. Exiting.");
      return;
    }
    
    System.err.println("Device ID is " + deviceID);
    
    // Slots 0 through 16; an unreadable slot is logged and skipped rather than ending the loop.
    for (int i = 0; i < 17; i++)
    {
      byte[] arr = getInfo(i);
      if (arr == null)
      {
        System.err.println("Unable to read slot " + i + ".");
        continue;
      }
      // The pattern pads to two digits, so slot 3 prints as 03.
      DecimalFormat fmt = new DecimalFormat("00");
      
      // The bytes become text in the platform default charset, and the hex form shows their exact
      // values.
      System.err.println("Slot " + fmt.format((double)i) + ": [" + 
        new String(arr, 0, arr.length) +
        "] - " + bytesToHex(arr));
    }
    
    try
    {
      System.out.println("\nClosing device.");
      usb.closeDevice(deviceID);
    }
    catch(Exception e)
    {
      System.err.println("Unable to close device. Sorry.");
    }

  }
  
  /**
   * Sends the command bytes {5, slot}, using only the first 2 of the 50-byte buffer, then reads 17
   * bytes and returns bytes 2 to 16. Any exception from either transfer gives null, which the
   * caller treats as an unreadable slot.
   */
  private byte[] getInfo(int slot)
  {
    try
    {
      byte[] in = new byte[50];
      byte[] out = new byte[50];
      byte[] ret = new byte[15];
      
      out[0] = 5;
      out[1] = (byte)slot;
    
      usb.bulkOut(deviceID, dataOutEndPoint, out, 2);
      usb.bulkIn(deviceID, lowSpeedInEndPoint, in, 17);
      
      System.arraycopy(in, 2, ret, 0, 15);
      return ret;
    }
    catch(Exception e)
    {
      return null;
    }
  }
  
  /**
   * Splits each byte into high and low nibbles so each prints as two lowercase digits: 0x0A gives
   * "0a " and -1 gives "ff ". A space follows every byte, including the last, and an empty array
   * gives an empty string.
   */
  private String bytesToHex(byte[] bytes)
  {
    String retval = new String();
    
    for (int i = 0; i < bytes.length; i++)
    {
      int h = (bytes[i] & 0xf0)>>4;
      int l = (bytes[i] & 0x0f);
      
      retval += Integer.toHexString(h);
      retval += Integer.toHexString(l);
      retval += " ";
    }
    
    return retval;
  }
  
  public static void main(String[] args)
  {
    // The usage text is only informational; the run goes on with the default product and index.
    if (0 == args.length)
    {
      System.err.println("Program will run, assuming USB2000, slot 0.");
      System.err.println("\tTo specify another type of device, " +
      	"please use the following syntax:");
      System.err.println("\tjava -jar UniUSB.jar [dev index]");
      System.err.println("\t\tdev - device ID, in hex");
      System.err.println("\t\t\t1002 = USB2000");
      System.err.println("\t\t\t1004 = ADC1000USB");
      System.err.println("\t\t\t1006 = SAS");
      System.err.println("\t\t\t100A = HR2000");
      System.err.println("\t\t\t100C = NIR512");
      System.err.println("\t\t\t1010 = NIR256");
      System.err.println("\t\t\t1012 = HR4000");
      System.err.println("\t\t\t1014 = USB650");
      System.err.println("\t\t\t1016 = HR2000+");
      System.err.println("\t\t\t1018 = QE65000");
      System.err.println("\t\t\t101E = USB2000+");
      System.err.println("\t\tindex - zero-based device index");
    }
    
    new Main(args);
  }
}
