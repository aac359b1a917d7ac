/*
 * Holds the two header bytes, length and type, as public fields.
 */
package com.ralvadex.uniusb;

public class USBCommonDescriptor
{
  public byte bLength;
  public byte bDescriptorType;
}
