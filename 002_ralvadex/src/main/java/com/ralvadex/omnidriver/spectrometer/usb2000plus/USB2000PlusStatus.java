package com.ralvadex.omnidriver.spectrometer.usb2000plus;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

/**
 * Adds the USB-related fields to the base status; toString appends each after the base text on its
 * own tab-indented line.
 */
public class USB2000PlusStatus extends SpectrometerStatus
{
    public byte numPacketsInSpectra;
    public int powerDownFlag;
    public byte packetCount;
    public int usbSpeed;

    /**
     * Returns a string representation of the USB2000PlusStatus object
     *
     * @return a string describing this USB2000PlusStatus object
     */
    public String toString() {
        String s = super.toString();
        // The byte fields print as signed values, so a count above 127 shows as negative.
        s += "\n\tPackets in spectra: " + numPacketsInSpectra +
                 "\n\tPower down flag: " + powerDownFlag +
                 "\n\tPacket count: " + packetCount +
                 "\n\tUSB communications speed: " + usbSpeed + " Mbps";
        return s;
    }
}
