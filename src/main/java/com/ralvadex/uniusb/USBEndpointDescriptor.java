/*
 * Holds a mutable endpoint descriptor: either constructor fills the six fields, setters change
 * them one at a time, and toString dumps them in hex. Main builds two of these from literal values
 * and passes them to the bulk transfer calls, so the address and attributes here decide which
 * endpoint a transfer uses.
 */
package com.ralvadex.uniusb;

public class USBEndpointDescriptor
{
  private byte bLength;
  private byte bDescriptorType;
  /**
   * Per the USB layout, bit 7 gives the direction (set means IN) and the low four bits give the
   * endpoint number, so 0x87 is IN endpoint 7.
   */
  private short bEndpointAddress;
  /**
   * The low two bits give the transfer type; 0x2 is bulk.
   */
  private byte bmAttributes;
  private short wMaxPacketSize;
  private byte bInterval;

  /**
   * Produces an all-zero descriptor to be filled through the setters.
   */
  public USBEndpointDescriptor()
  {
    bLength = 0;
    bDescriptorType = 0;
    bEndpointAddress = 0;
    bmAttributes = 0;
    wMaxPacketSize = 0;
    bInterval = 0;
  }
  
  /**
   * Stores the values as given, with no range or consistency checks.
   */
  public USBEndpointDescriptor(byte bLength, byte bDescriptorType,
    short bEndpointAddress, byte bmAttributes, short wMaxPacketSize,
    byte bInterval)
  {
    this.bLength = bLength;
    this.bDescriptorType = bDescriptorType;
    this.bEndpointAddress = bEndpointAddress;
    this.bmAttributes = bmAttributes;
    this.wMaxPacketSize = wMaxPacketSize;
    this.bInterval = bInterval;
  }

  /**
   * No field is masked, so byte fields of 0x80 or more print sign-extended, with attributes 0x80
   * shown as ffffff80.
   */
  public String toString()
  {
    return "EndPoint Descriptor: \n" +
      "\tLength: 0x" + Integer.toHexString(bLength) + "\n" +
      "\tDescriptor Type: 0x" + Integer.toHexString(bDescriptorType) + "\n" +
      "\tEndpoing Address: 0x" + Integer.toHexString(bEndpointAddress) + "\n" +
      "\tAttributes: 0x" + Integer.toHexString(bmAttributes) + "\n" +
      "\tMax Packet Size: 0x" + Integer.toHexString(wMaxPacketSize) + "\n" +
      "\tbInterval 0x" + Integer.toHexString(bInterval);
  }

  public byte getLength() { return bLength; }
  public byte getDescriptorType() { return bDescriptorType; }
  public short getEndpointAddress() { return bEndpointAddress; }
  public byte getAttributes() { return bmAttributes; }
  public short getMaxPacketSize() { return wMaxPacketSize; }
  public byte getInterval() { return bInterval; }

  /**
   * Setters accept any value; nothing checks that the length or type matches an endpoint
   * descriptor.
   */
  public void setLength(byte bLength) { this.bLength = bLength; }
  public void setDescriptorType(byte bDescriptorType)
  {
    this.bDescriptorType = bDescriptorType;
  }
  public void setEndpointAddress(short bEndpointAddress)
  {
    this.bEndpointAddress = bEndpointAddress;
  }
  public void setAttributes(byte bmAttributes) { this.bmAttributes = bmAttributes; }
  public void setMaxPacketSize(short wMaxPacketSize)
  {
    this.wMaxPacketSize = wMaxPacketSize;
  }
  public void setInterval(byte bInterval) { this.bInterval = bInterval; }
}
