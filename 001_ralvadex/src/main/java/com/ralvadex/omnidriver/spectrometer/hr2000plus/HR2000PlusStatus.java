/*
 * Extends the shared spectrometer status with four HR2000+ fields, and toString appends each one
 * on its own tab-indented line after the parent's text.
 */
package com.ralvadex.omnidriver.spectrometer.hr2000plus;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

/**
 * HR2000PlusStatus represents the Status of the HR2000PLUS.
 */
public class HR2000PlusStatus extends SpectrometerStatus {

    public byte numPacketsInSpectra;
    public int powerDownFlag;
    public byte packetCount;
    public int usbSpeed;
    
    public String toString() {
        String s = super.toString();
        
        // The byte fields print as signed decimals, and usbSpeed is followed by a Mbps unit.
        s += "\n" + '\t' + "Packets in spectra: " + numPacketsInSpectra +
            "\n" + '\t' + "Power down flag: " + powerDownFlag +
            "\n" + '\t' + "Packet count: " + packetCount +
            "\n" + '\t' + "USB communications speed: " + usbSpeed + " Mbps";
        
        return s;
    }
}
