/*
 * Declares the Bluetooth controls of a device: enable state, discovery mode, PIN and persisting
 * settings, plus reading the name, channel number and device address; every call may throw
 * IOException.
 */
package com.ralvadex.omnidriver.features.bluetooth;

import com.ralvadex.omnidriver.constants.BluetoothPin;

import java.io.IOException;

public interface Bluetooth {
	
	public boolean isEnabled() throws IOException;
	public void setEnable(boolean shouldBeEnabled) throws IOException;
	public void setDiscoveryMode() throws IOException;
	public void setPin( BluetoothPin pin ) throws IOException;
	public void persist() throws IOException;
	public String getDeviceName() throws IOException;
	public int getChannelNumber() throws IOException;
	public String readDeviceAddress() throws IOException;
}
