/*
 * Opens the NIR256 at device index 0, prints its serial number and the bad-pixel list read from
 * the device, then sets the list to the single pixel 62 and writes it to the spectrometer. An
 * IOException at any step is printed, and the remaining steps are skipped.
 */
package com.ralvadex.tests;

import com.ralvadex.omnidriver.spectrometer.nir.nir256.NIR256;

import java.io.IOException;

public class NIRPixelTest {

    /** Creates a new instance of NIRPixelTest */
    public NIRPixelTest() {
        try {
            NIR256 spec = new NIR256(0);
            System.err.println("sn is " + spec.getSerialNumber());
            int[] pix = spec.getBadPixelsFromSpectrometer();
            for (int i = 0; i < pix.length; i++) {
                System.err.println("pixel " + i + " is " + pix[i]);
            }
            int[] n = new int[1];
            n[0] = 62;
            spec.setBadPixels(n);
            spec.setBadPixelsToSpectrometer();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Main method.
     */
    public static void main(String[] args) {
        new NIRPixelTest();
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "main,([Ljava/lang/String;)V\n";
}
