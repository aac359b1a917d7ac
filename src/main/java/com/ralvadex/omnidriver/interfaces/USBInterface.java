/*
 * Declares a USB transport. It opens a device by vendor id, product id and index, and moves data
 * through bulk transfers on endpoint descriptors using caller-supplied buffers and lengths. It
 * also sets per-endpoint timeouts, reads string descriptors, reports USB 2 mode, and exposes input
 * and output buffers whose sizes can be increased.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public interface USBInterface
{
  public abstract byte[] getInputBuffer();
  
  public abstract byte[] getOutputBuffer();
  
  public abstract void increaseInputBufferSize(int size);
  
  public abstract void increaseOutputBufferSize(int size);
  
  public abstract void bulkIn(USBEndpointDescriptor endpoint, byte[] buffer, int length)
    throws IOException;
  
  public abstract void bulkOut(USBEndpointDescriptor endpoint, byte[] buffer, int length)
    throws IOException;
  
  public abstract void openDevice(int vendorId, int productId, int index)
    throws IOException;
  
  public abstract void closeDevice()
    throws IOException;
  
  public abstract String getUSBStringDescriptor(int index)
    throws IOException;
  
  public abstract boolean isUSB2Mode();
  
  public abstract int setTimeout(USBEndpointDescriptor endpoint, int timeout)
    throws IOException;
}
