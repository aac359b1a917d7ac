package com.ralvadex.omnidriver.spectrometer.hr4000;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

/**
 * HR4000Status represents the Status of the HR4000.
 */
public class HR4000Status extends SpectrometerStatus {

    /** Packets in Spectra */
    public byte numPacketsInSpectra;
    /** Power down flag */
    public int powerDownFlag;
    /** Packet Count */
    public byte packetCount;
    /** USB communications speed in Mbps */
    public int usbSpeed;
    
    @Override
    public String toString() {
        String s = super.toString();
        
        // Appends one tab-indented line per field after the base status text; the byte fields
        // print as signed numbers, and usbSpeed is printed as stored with a Mbps suffix.
        s += "\n" + '\t' + "Packets in spectra: " + numPacketsInSpectra +
            "\n" + '\t' + "Power down flag: " + powerDownFlag +
            "\n" + '\t' + "Packet count: " + packetCount +
            "\n" + '\t' + "USB communications speed: " + usbSpeed + " Mbps";
        
        return s;
    }
}
