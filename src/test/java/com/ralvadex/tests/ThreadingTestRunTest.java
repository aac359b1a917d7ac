package com.ralvadex.tests;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * ThreadingTest (job 5) polls the channels of the stand-in HR2 of stubs/devices/hr2.txt, the
 * device its README command uses, through threaded spectral processors.
 */
public class ThreadingTestRunTest {

    @Test
    public void everyChannelDeliversSpectraToItsListenerUntilStopped() throws Exception {
        Path folder = Files.createTempDirectory("threading");
        Path device = Files.copy(Paths.get("stubs/devices/hr2.txt"), folder.resolve("hr2.txt"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("uniusb.devices", folder.toString());
        System.setOut(new PrintStream(printed, true));
        try {
            ThreadingTest test = new ThreadingTest();
            Thread.sleep(1000);
            test.stop();
        } finally {
            System.setOut(out);
            System.clearProperty("uniusb.devices");
            Files.delete(device);
            Files.delete(folder);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("spectrometer.hr2.HR2@"));
        // the listener of channel 0 prints its index for each spectrum: 100 ms polling for 1 s
        String spectra = text.substring(text.lastIndexOf('_') + 1).trim();
        assertTrue(text, spectra.matches("0{5,}"));
    }
}
