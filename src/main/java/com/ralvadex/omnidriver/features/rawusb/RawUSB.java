package com.ralvadex.omnidriver.features.rawusb;

import java.io.IOException;

/**
 * The RawUSB feature allows the end user to send data over the USB bus.
 * 
 * <p>See the OmniDriver Programmer's Guide for more information.</p>
 * 
 * <p>If using OmniDriver.dll to access this feature from Visual Basic, see 
 * establishedUSBPaths in the OmniDriver Programmer's Guide for a description of
 * the USB path name string format and example code that uses this feature.</p>
 * 
 **/
public interface RawUSB 
{	
	/**
	 * Read raw data over the USB bus.
	 * The buffer is allocated within this method.  The requested
	 * number of bytes are placed in the buffer and the buffer is
	 * returned. If there is a problem with the read data,
	 * an IOException is thrown.
	 * @param address The endpoint address 
	 * @param length The number of bytes to read
	 * @return The data received from USB bus
	 * @throws IOException If there are problems reading the bus
	 * @see #writeRawUSB(int, byte[], int)
	 */
	public byte[] readRawUSB(int address, int length) throws IOException;
	
	/**
	 * Write raw data over the USB bus.
	 * The first <I>length</I> bytes of <I>buffer</I> are sent
	 * to the endpoint at <I>address</I>.
	 * @param address The endpoint address 
	 * @param buffer The buffer to write
	 * @param length The number of bytes to write
	 * @return The number of bytes written
	 * @throws IOException If there are problems writing the bus
	 * @see #readRawUSB(int, int)
	 */
	public int writeRawUSB(int address, byte[] buffer, int length) throws IOException;
}
