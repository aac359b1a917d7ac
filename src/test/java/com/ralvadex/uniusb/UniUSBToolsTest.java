/*
 * Runs the USB tool entry points with System.out and System.err both redirected into one buffer,
 * then checks the printed text. The system property uniusb.devices names the folder of device
 * files that USB reads to find attached devices; passing null clears it, so no device is attached.
 * After each test, the original streams are put back and the property is cleared, so nothing leaks
 * into later tests.
 */
package com.ralvadex.uniusb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvadex.uniusb.tests.RawUSBTests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * The uniusb tools (info-slot dump and raw descriptor probe) run against a stand-in USB2000.
 */
public class UniUSBToolsTest {

    /**
     * JUnit 4 builds a new instance for each test method, so these are the streams as they stood
     * before that test ran.
     */
    private final PrintStream err = System.err, out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private String run(String devices, Runnable tool) throws Exception {
        if (devices == null) {
            System.clearProperty("uniusb.devices");
        } else {
            System.setProperty("uniusb.devices", devices);
        }
        // Both streams share one capture, so each assertion sees errors and normal output together
        // in print order.
        PrintStream capture = new PrintStream(printed, true);
        System.setErr(capture);
        System.setOut(capture);
        tool.run();
        return printed.toString();
    }

    private static String deviceFolder() throws Exception {
        // Folder holding usb2000.txt on the test classpath; every *.txt file in it is a candidate
        // device, matched by vendor and product id.
        return new File(UniUSBToolsTest.class.getResource("/support/usb/usb2000.txt").toURI()).getParent();
    }

    @After
    public void restore() {
        System.setErr(err);
        System.setOut(out);
        System.clearProperty("uniusb.devices");
    }

    @Test
    public void mainDumpsEveryInfoSlotOfTheDevice() throws Exception {
        String text = run(deviceFolder(), () -> Main.main(new String[] {"1002", "0"}));
        assertTrue(text, text.contains("Descriptor is [USB2000 test]"));
        assertTrue(text, text.contains("Slot 00: [TEST001"));
        assertTrue(text, text.contains("Slot 01: [3.4E+02"));
        assertTrue(text, text.contains("Slot 16: [0"));
        assertTrue(text, text.contains("Closing device."));
    }

    @Test
    public void mainWithoutDeviceStopsAfterSayingSo() throws Exception {
        // With the property cleared, USB finds no device files and openDevice throws, so the tool
        // must say so and print no slot lines.
        String text = run(null, () -> Main.main(new String[] {"1002", "0"}));
        assertTrue(text, text.contains("Unable to open device. Exiting."));
        assertFalse(text, text.contains("Slot"));
    }

    @Test
    public void rawTestsPrintTheDeviceDescriptors() throws Exception {
        String text = run(deviceFolder(), () -> RawUSBTests.main(new String[0]));
        assertTrue(text, text.contains("Vendor: 0x2457"));
        assertTrue(text, text.contains("Product: 0x1002"));
        assertTrue(text, text.contains("Number of Endpoints: 0x3"));
    }
}
