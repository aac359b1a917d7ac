/*
 * Opens every attached spectrometer through a Wrapper and prints the count, stopping early when
 * none are found; otherwise it prints the name and serial number of the device at index 0.
 */
package com.ralvadex.omnidriver.api.wrapper;

public class Main
{
    public static void main(String args[])
    {
        Wrapper w = new Wrapper();
        int numberOfSpectrometers = w.openAllSpectrometers();

        System.out.println("Number of spectrometers detected = " + numberOfSpectrometers);
        if ( numberOfSpectrometers < 1)
        {
            System.out.println("No attached spectrometers, exiting.");
            return;
        }

        int spectrometerIndex = 0;
        System.out.println("spectrometer name: " + w.getName(spectrometerIndex));
        System.out.println("serial number: " + w.getSerialNumber(spectrometerIndex));
    }

    private static String __extern__ = "__extern__\n<init>,()V\nmain,([Ljava/lang/String;)V\n";
}
