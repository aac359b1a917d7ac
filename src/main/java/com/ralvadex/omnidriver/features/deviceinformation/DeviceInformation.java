/*
 * Declares reads and writes of a spectrometer's USB vendor ID, product ID, manufacturer string and
 * model string, plus a device reset. Each of these four values also has a separate read of its
 * original setting, with no matching write. Every call can throw IOException.
 */
package com.ralvadex.omnidriver.features.deviceinformation;

import java.io.IOException;

/**
 * Queries for information from the spectrometer.
 *
 */
public interface DeviceInformation
{
	int readUsbOriginalVID() throws IOException;
	int readUsbVID() throws IOException;
	void writeUsbVID(int vid) throws IOException;
	int readUsbOriginalPID() throws IOException;
	int readUsbPID() throws IOException;
	void writeUsbPID(int pid) throws IOException;
	String readOriginalManufacturerString() throws IOException;
	void writeManufacturerString(String manufacturer) throws IOException;
	String readOriginalModelString() throws IOException;
	String readManufacturerString() throws IOException;
	String readModelString() throws IOException;
	void writeModelString(String model) throws IOException;
	void resetDevice() throws IOException;
}
