/*
 * Wraps a PIN byte array, storing the caller's array reference and returning that same reference
 * from getPin.
 */
package com.ralvadex.omnidriver.constants;

public class BluetoothPin
{
	private byte[] pin;

	public BluetoothPin(byte[] pinBytes)
	{
		pin = pinBytes;
	}
	
	public byte[] getPin()
	{
		return pin;
	}
	
	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,([B)V\n" +
		"getPin,()[B\n";
}
