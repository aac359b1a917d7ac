/*
 * Adds NIR-specific flags and a packet count to the inherited status text.
 */
package com.ralvadex.omnidriver.spectrometer.nir;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class NIRStatus extends SpectrometerStatus {

    public boolean external5VActive;
    public int packetCount;
    public boolean highGainModeActive;  // True if in high gain mode
    public boolean tecActive;
    public boolean fanActive;

    public String toString() {
        String s = super.toString();
        // Fields print under labels that differ from their names: external5VActive appears as
        // "Power state" and highGainModeActive as "Detector gain mode".
        s = s + "\n\tPower state: " + external5VActive +
                "\n\tPacket count: " + packetCount +
                "\n\tDetector gain mode: " + highGainModeActive +
                "\n\tTEC active: " + tecActive +
                "\n\tFan active: " + fanActive;
        return s;
    }

}
