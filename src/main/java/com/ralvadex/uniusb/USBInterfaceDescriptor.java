/*
 * Holds an interface descriptor as read-only values with getters and a multi-line hex dump from
 * toString. No constructor is declared and no method sets a field, so every field starts at zero.
 */
package com.ralvadex.uniusb;

public class USBInterfaceDescriptor
{
  private byte bLength;
  private byte bDescriptorType;
  private byte bInterfaceNumber;
  private byte bAlternateSetting;
  /**
   * A signed byte, so a count above 127 would read back negative from getNumEndpoints.
   */
  private byte bNumEndpoints;
  private byte bInterfaceClass;
  private byte bInterfaceSubClass;
  private byte bInterfaceProtocol;
  private byte iInterface;

  /**
   * Only the interface class is masked, so a subclass or protocol of 0xFF prints as ffffffff while
   * the class prints as ff.
   */
  public String toString()
  {
    // Byte fields other than the interface class are sign-extended before formatting, so 0xFF prints as ffffffff.
    return "Interface Descriptor: \n" +
      "\tLength: 0x" + Integer.toHexString(bLength) + "\n" +
      "\tDescriptor Type: 0x" + Integer.toHexString(bDescriptorType) + "\n" +
      "\tInterface Number: 0x" + Integer.toHexString(bInterfaceNumber) + "\n" +
      "\tAlternate Setting: 0x" + Integer.toHexString(bAlternateSetting) + "\n" +
      "\tNumber of Endpoints: 0x" + Integer.toHexString(bNumEndpoints) + "\n" +
      "\tInterface Class: 0x" + Integer.toHexString(bInterfaceClass & 0xFF) + "\n" +
      "\tInterface SubClass: 0x" + Integer.toHexString(bInterfaceSubClass)
        + "\n" +
      "\tInterface Protocol: 0x" + Integer.toHexString(bInterfaceProtocol) + "\n" +
      "\tInterface: 0x" + Integer.toHexString(iInterface);
  }

  public byte getLength() { return bLength; }
  public byte getDescriptorType() { return bDescriptorType; }
  public byte getInterfaceNumber() { return bInterfaceNumber; }
  public byte getAlternateSetting() { return bAlternateSetting; }
  public byte getNumEndpoints() { return bNumEndpoints; }
  /**
   * Returns the class unmasked, so 0xFF, the USB vendor-specific class, comes back as -1.
   */
  public byte getInterfaceClass() { return bInterfaceClass; }
  public byte getInterfaceSubClass() { return bInterfaceSubClass; }
  public byte getInterfaceProtocol() { return bInterfaceProtocol; }
  public byte getInterface() { return iInterface; }
}
