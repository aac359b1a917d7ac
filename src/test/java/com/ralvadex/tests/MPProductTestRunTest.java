package com.ralvadex.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * MPProductTest run on the serial stand-in with an MPM-2000 attached.
 */
public class MPProductTestRunTest {

    @Test
    public void runsTheFilterWheelAndPrintsItsSerialNumber() {
        System.setProperty("unirs232.device", "src/test/resources/mikropack/mpm2000.txt");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            MPProductTest.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("serial number is 20071234"));
        assertFalse(log.toString().contains("exception"));
    }
}
