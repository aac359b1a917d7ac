/*
 * Holds a device descriptor as read-only values with getters and a multi-line hex dump from
 * toString. No constructor is declared and no method sets a field, so every field starts at zero.
 * Single-byte fields are Java bytes and two-byte fields are shorts, both signed, so large values
 * come back negative.
 */
package com.ralvadex.uniusb;

public class USBDeviceDescriptor
{
  private byte bLength;
  private byte bDescriptorType;
  /**
   * Binary-coded decimal per the USB standard, so USB 2.00 is held as 0x0200.
   */
  private short bcdUSB;
  private byte bDeviceClass;
  private byte bDeviceSubClass;
  private byte bDeviceProtocol;
  private short bMaxPacketSize0;
  /**
   * Vendor and product IDs above 0x7FFF are negative as shorts; mask with 0xFFFF before comparing
   * with an int ID such as Main's vendorID 0x2457.
   */
  private short idVendor;
  private short idProduct;
  private short bcdDevice;
  private byte iManufacturer;
  private byte iProduct;
  private byte iSerialNumber;
  private byte bNumConfigurations;


  /**
   * Short fields are sign-extended too, so an idProduct of 0x8000 prints as ffff8000.
   */
  public String toString()
  {
    // Byte fields other than the device class are sign-extended before formatting, so 0x80 prints
    // as ffffff80.
    return "Device Descriptor: \n" +
      "\tLength: 0x" + Integer.toHexString(bLength) + "\n" +
      "\tDescriptor Type: 0x" + Integer.toHexString(bDescriptorType) + "\n" +
      "\tbcdUSB: 0x" + Integer.toHexString(bcdUSB) + "\n" +
      "\tDevice Class: 0x" + Integer.toHexString(bDeviceClass & 0xFF) + "\n" +
      "\tDevice Sub Class: 0x" + Integer.toHexString(bDeviceSubClass) + "\n" +
      "\tDevice Protocol: 0x" + Integer.toHexString(bDeviceProtocol) + "\n" +
      "\tMax Packet Size 0: 0x" + Integer.toHexString(bMaxPacketSize0) + "\n" +
      "\tVendor: 0x" + Integer.toHexString(idVendor) + "\n" +
      "\tProduct: 0x" + Integer.toHexString(idProduct) + "\n" +
      "\tbcdDevice: 0x" + Integer.toHexString(bcdDevice) + "\n" +
      "\tManufacturer 0x" + Integer.toHexString(iManufacturer) + "\n" +
      "\tProduct: 0x" + Integer.toHexString(iProduct) + "\n" +
      "\tSerial Number: 0x" + Integer.toHexString(iSerialNumber) + "\n" +
      "\tNumber of Configuration: 0x" + Integer.toHexString(bNumConfigurations);
  }

  public byte getLength() { return bLength; }
  public byte getDescriptorType() { return bDescriptorType; }
  public short getbcdUSB() { return bcdUSB; }
  /**
   * Unlike toString, this returns the class unmasked, so 0xFF comes back as -1.
   */
  public byte getDeviceClass() { return bDeviceClass; }
  public byte getDeviceSubClass() { return bDeviceSubClass; }
  public byte getDeviceProtocol() { return bDeviceProtocol; }
  public short getMaxPacketSize0() { return bMaxPacketSize0; }
  public short getVendorID() { return idVendor; }
  public short getProductID() { return idProduct; }
  public short getbcdDevice() { return bcdDevice; }
  public byte getManufacturer() { return iManufacturer; }
  public byte getProduct() { return iProduct; }
  public byte getSerialNumber() { return iSerialNumber; }
  public byte getNumConfigurations() { return bNumConfigurations; }
}
