/*
 * Declares a USB transport. A device is opened by vid, pid and instance number, bytes move through
 * bulk endpoints with buffers and lengths supplied by the caller, string descriptors can be read,
 * and the device is closed. Input and output buffers can be fetched and enlarged, and USB 2 mode
 * can be queried.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public interface USBInterface {
    abstract public byte[] getInputBuffer();

    abstract public byte[] getOutputBuffer();

    abstract public void increaseInputBufferSize(int size);

    abstract public void increaseOutputBufferSize(int size);

    abstract public void bulkIn(USBEndpointDescriptor endpoint, byte[] buffer, int length) throws IOException;

    abstract public void bulkOut(USBEndpointDescriptor endpoint, byte[] buffer, int length) throws IOException;

    abstract public void openDevice(int vid, int pid, int instance) throws IOException;

    abstract public void closeDevice() throws IOException;

    abstract public String getUSBStringDescriptor(int index) throws IOException;

    abstract public boolean isUSB2Mode();
}
