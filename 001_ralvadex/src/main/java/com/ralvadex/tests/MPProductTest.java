/*
 * Constructs one instance from main; the class has no constructor body or other work.
 */
package com.ralvadex.tests;

public class MPProductTest {

    /**
     * Main method.
     */
    public static void main(String[] args) {
        new MPProductTest();
    }

    private static String __extern__ = "__extern__\n" +
            "<init>,()V\n" +
            "main,([Ljava/lang/String;)V\n";
}
