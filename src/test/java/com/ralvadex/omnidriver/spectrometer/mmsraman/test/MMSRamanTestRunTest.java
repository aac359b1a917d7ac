/*
 * The test runs the MMSRamanTest console program against the mmsraman script folder, with
 * System.out redirected into a buffer, then searches the printed text for the device, calibration,
 * laser, spectrum and wavelength lines.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * MMSRamanTest runs against the stand-in MMS Raman of src/test/resources/mmsraman.
 */
public class MMSRamanTestRunTest {

    @Test
    public void printsDeviceCalibrationLaserSpectrumAndWavelengths() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("uniusb.devices",
            new File(getClass().getResource("/mmsraman/mmsraman.txt").toURI()).getParent());
        // Autoflush pushes each println into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            MMSRamanTest.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("uniusb.devices");
        }
        // Removing carriage returns lets the "\n" patterns match on any platform's line separator.
        String text = printed.toString().replace("\r", "");
        assertFalse(text, text.contains("An exception occured."));
        assertTrue(text, text.contains("CCD Pixel Width: 16\n\tCCD Pixel Height: 4"));
        assertTrue(text, text.contains("DSP Firmware: 3.0.3.0"));
        assertTrue(text, text.contains("Required mask indices: 2, 5, 9, "));
        assertTrue(text, text.contains("Mask Y alignment adjustments: 3, 4, "));
        assertTrue(text, text.contains("Wavelengths: 800.0, 850.0, 900.0, "));
        assertTrue(text, text.contains("Laser Wavelength: 785.0\n\tRemote Enabled: false\n\tSaftey Key On: true"));
        // the reconstruction: 16 little-endian floats 0, 50 .. 350, 350 .. 50, 0
        assertTrue(text, text.contains("Pixel values:\n0.0\n50.0\n100.0\n"));
        assertTrue(text, text.contains("350.0\n350.0\n300.0\n"));
        // wavelengths from the info slots: 785 + 1.5 p + 0.002 p^2
        assertTrue(text, text.contains("\t1: 786.502\n"));
        assertTrue(text, text.contains("\t15: 807.95\n"));
        assertTrue(text, text.contains("Resetting. Please wait...\n\nEnd."));
    }
}
