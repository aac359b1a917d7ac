/*
 * Status holder for S8378 spectrometers. Its public fields are set directly by callers, and
 * toString appends them to the base status text.
 */
package com.ralvadex.omnidriver.spectrometer.s8378Prototype;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

/**
  * The class <code>S8378Status</code> provides a way to share status 
  * information on the spectrometer.  
  * 
  */
public class S8378Status extends SpectrometerStatus {

	public byte numPacketsInSpectra;
	public int powerDownFlag;
	public byte packetCount;
	public int usbSpeed;

	public String toString() {

		String statusString = super.toString();

		// The " Mbps" suffix means usbSpeed is read as megabits per second.
		statusString = statusString + "\n\tPackets in spectra: " + numPacketsInSpectra
			+ "\n\tPower down flag: " + powerDownFlag
			+ "\n\tPacket count: " + packetCount
			+ "\n\tUSB communications speed: " + usbSpeed + " Mbps";
		

		return statusString;

	}
}
