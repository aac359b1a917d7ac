package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class JazStatus extends SpectrometerStatus {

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
     * Public fields with no setters. usbSpeed is reported in Mbps by toString.
     */
    public int usbSpeed;
    public byte numPacketsInSpectra;
    public int powerDownFlag;
    public byte packetCount;

    /** Creates a new instance of JazStatus */
    public JazStatus() {
        super();
    }

    /**
     * Adds four tab-indented lines after the base status text. numPacketsInSpectra and packetCount
     * are signed bytes, so values from 128 to 255 print as negatives.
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
