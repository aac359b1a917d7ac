/*
 * Status holder for NIR spectrometers. Its public fields are set directly by callers, and toString
 * appends them to the base status text.
 */
package com.ralvadex.omnidriver.spectrometer.nir;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

/**
  * The class <code>NIRStatus</code> provides a way to share status 
  * information on the spectrometer.  
  * 
  */
public class NIRStatus extends SpectrometerStatus {

	public boolean external5VActive;
	public int packetCount;
	public boolean highGainModeActive;
	public boolean tecActive;
	public boolean fanActive;
	
	public String toString() {

		String statusString = super.toString();

		// highGainModeActive is printed as true or false under the label "Detector gain mode".
		statusString = statusString + "\n\tPower state: "
			+ external5VActive
			+ "\n\tPacket count: "+ packetCount
			+ "\n\tDetector gain mode: " + highGainModeActive
			+ "\n\tTEC active: " + tecActive
			+ "\n\tFan active: " + fanActive;
			
		return statusString;

	}
}
