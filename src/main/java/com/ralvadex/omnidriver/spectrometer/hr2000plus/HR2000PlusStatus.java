package com.ralvadex.omnidriver.spectrometer.hr2000plus;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class HR2000PlusStatus extends SpectrometerStatus {

    /**
     * The public modifiers are included although the fields should be accessed
     * through jni with extern signatures listed below
     */
    private static String __extern__ =
    "__extern__\n" +
    "<init>,()V\n" + // NOI18N
    "toString,()Ljava/lang/String;\n" // NOI18N
    ;

    /**
     * These fields are public and have no setters. toString reports usbSpeed in Mbps.
     */
    public int usbSpeed;
    public byte numPacketsInSpectra;
    public int powerDownFlag;
    public byte packetCount;

    public HR2000PlusStatus() {
        super();
    }

    /**
     * Appends packet, power-down and USB speed fields to the base status text. The byte fields are
     * signed, so a count above 127 prints as a negative number.
     */
    public String toString() {
        String ret = super.toString();
        ret += "\n\tPackets in spectra: " + (int) numPacketsInSpectra;
        ret += "\n\tPower down flag: " + powerDownFlag;
        ret += "\n\tPacket count: " + (int) packetCount;
        ret += "\n\tUSB communications speed: " + usbSpeed + " Mbps";
        return ret;
    }

}
