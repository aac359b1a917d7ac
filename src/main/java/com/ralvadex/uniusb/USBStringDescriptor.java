/*
 * Public fields for a string descriptor's length, type and text, with no methods.
 */
package com.ralvadex.uniusb;

public class USBStringDescriptor
{
  public byte bLength, bDescriptorType;
  public String bString;
}
