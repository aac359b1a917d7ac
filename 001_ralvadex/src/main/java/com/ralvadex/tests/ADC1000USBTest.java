package com.ralvadex.tests;

/**
 * main is empty, so running this class does nothing.
 */
public class ADC1000USBTest {

    /** Creates a new instance of ADC1000USBTest */
    public ADC1000USBTest() {
    }

    /**
     * Main method.
     */
    public static void main(String[] args) {
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "main,([Ljava/lang/String;)V\n";
}
