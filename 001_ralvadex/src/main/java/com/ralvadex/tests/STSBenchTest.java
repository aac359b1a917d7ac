/*
 * The main method has an empty body, so running this class produces no output.
 */
package com.ralvadex.tests;

public class STSBenchTest {

    /**
     * Main method.
     */
    public static void main(String[] args) {
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,()V\n"
            + "main,([Ljava/lang/String;)V\n";
}
