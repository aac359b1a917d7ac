package com.ralvadex.omnidriver.spectrometer.usb4000;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class USB4000Status extends SpectrometerStatus {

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

    /** Creates a new instance of USB4000Status */
    public USB4000Status() {
    }

    /**
     * Same layout as USB2000PlusStatus: tab-indented lines after the superclass text. Byte fields
     * are signed, so a raw 200 prints as -56.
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
