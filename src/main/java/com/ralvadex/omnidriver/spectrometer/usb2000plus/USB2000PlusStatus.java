package com.ralvadex.omnidriver.spectrometer.usb2000plus;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class USB2000PlusStatus extends SpectrometerStatus {

    /**
     * Number of packets in a spectrum
     */
    public byte numPacketsInSpectra;

    /**
     * Power down flag
     */
    public int powerDownFlag;

    /**
     * Packet count
     */
    public byte packetCount;

    /**
     * USB communication speed in Mbps
     */
    public int usbSpeed;

    /** Creates a new instance of USB2000PlusStatus */
    public USB2000PlusStatus() {
    }

    /**
     * Appends tab-indented lines to the superclass text. numPacketsInSpectra and packetCount are
     * signed bytes, so raw values 128 to 255 print as -128 to -1.
     */
    @Override
    public String toString() {
        String s = super.toString();
        s += new String(
                "\n\tPackets in spectra: " +
                numPacketsInSpectra +
                "\n\tPower down flag: " +
                powerDownFlag +
                "\n\tPacket count: " +
                packetCount +
                "\n\tUSB communications speed: " +
                usbSpeed +
                " Mbps"
                );

        return s;
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "toString,()Ljava/lang/String;\n";
}
