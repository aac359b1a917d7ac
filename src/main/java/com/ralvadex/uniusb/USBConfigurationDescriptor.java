/*
 * Holds a configuration descriptor as read-only values with getters and a multi-line hex dump from
 * toString. The only constructor assigns nothing and no method in the class sets a field, so every
 * field starts at zero.
 */
package com.ralvadex.uniusb;

public class USBConfigurationDescriptor
{
  private byte bLength;
  private byte bDescriptorType;
  /**
   * A signed short, so a total length above 0x7FFF reads back negative from getTotalLength and
   * prints sign-extended, with 0x8000 shown as ffff8000.
   */
  private short wTotalLength;
  private byte bNumInterfaces;
  private byte bConfigurationValue;
  private byte iConfiguration;
  private byte bmAttributes;
  private byte MaxPower;

  public USBConfigurationDescriptor()
  {
  }

  /**
   * toHexString widens each byte with sign extension, so a field of 0x80 prints as ffffff80,
   * except attributes and max power, which are masked to their byte value.
   */
  public String toString()
  {
    return "Configuration Descriptor: \n" +
      "\tLength: 0x" + Integer.toHexString(bLength) + "\n" +
      "\tDescriptor Type: 0x" + Integer.toHexString(bDescriptorType) + "\n" +
      "\tTotal Length: 0x" + Integer.toHexString(wTotalLength) + "\n" +
      "\tNum Interfaces: 0x" + Integer.toHexString(bNumInterfaces) + "\n" +
      "\tConfiguration Value: 0x" + Integer.toHexString(bConfigurationValue) +
        "\n" +
      "\tConfiguration 0x" + Integer.toHexString(iConfiguration) + "\n" +
      "\tAttributes: 0x" + Integer.toHexString(bmAttributes & 0xff) +"\n" +
      "\tMax Power: 0x" + Integer.toHexString(MaxPower & 0xff);
  }

  public byte getLength() { return bLength; }
  public byte getDescriptorType() { return bDescriptorType; }
  public short getTotalLength() { return wTotalLength; }
  public byte getNumInterfaces() { return bNumInterfaces; }
  public byte getConfigurationValue() { return bConfigurationValue; }
  public byte getConfiguration() { return iConfiguration; }
  /**
   * Getters return raw signed bytes, so callers needing 0 to 255 must mask with 0xff; a max power
   * of 0xFA comes back as -6.
   */
  public byte getAttributes() { return bmAttributes; }
  public byte getMaxPower() { return MaxPower; }
}
