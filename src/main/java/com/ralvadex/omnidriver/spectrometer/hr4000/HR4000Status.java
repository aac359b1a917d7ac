package com.ralvadex.omnidriver.spectrometer.hr4000;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

public class HR4000Status extends SpectrometerStatus {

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
     * Public fields with no setters. usbSpeed is reported in Mbps, and the byte counts are signed.
     */
    public int usbSpeed;
    public byte numPacketsInSpectra;
    public int powerDownFlag;
    public byte packetCount;

    /** Creates a new instance of HR4000Status */
    public HR4000Status() {
        super();
    }

    /**
     * Extends the base status text with one tab-indented line per field. The casts widen signed
     * bytes with sign extension, so 0xFF prints as -1, not 255.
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
