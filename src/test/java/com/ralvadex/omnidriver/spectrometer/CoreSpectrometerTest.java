/*
 * Opens USB2000Plus instances on device files built in a temporary folder named by
 * "uniusb.devices", checking the serial number, spectrum, wavelengths, configuration, device
 * claiming, polling and timeout reporting. Each file is made by device(), which adds a serial
 * number in slot 0 and, when pixels are given, a spectrum reply to the common core file. Every
 * instance a test opens goes into the opened slots, and detach closes every spectrometer those
 * instances report open before clearing the property.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.ralvadex.omnidriver.spectrometer.ModelDevices.*;
import static org.junit.Assert.*;

/**
 * Opens a USB2000Plus on stand-in device files (src/test/resources/core/usb2000plus.txt plus
 * the serial number and spectrum reply each test adds) through the factory and the spectrometer core.
 */
public class CoreSpectrometerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Three slots cover the most instances any single test keeps open at once. Empty slots are
     * skipped in detach.
     */
    private final USB2000Plus[] opened = new USB2000Plus[3];

    @Before
    public void attach()
    {
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void detach() throws IOException
    {
        // Closing goes through each remembered instance's list of open spectrometers, so devices
        // that instance did not claim itself are closed too.
        for (USB2000Plus s : opened)
            if (null != s)
                for (USBSpectrometer o : s.getOpenSpectrometersOfThisType())
                    o.closeSpectrometer();
        System.clearProperty("uniusb.devices");
    }

    /** Writes a device file: core/usb2000plus.txt, slot 0 holding the serial and, if given, a spectrum reply. */
    private void device(String name, String serial, int[] pixels) throws IOException
    {
        // Passing null as the last argument writes a device with no spectrum reply, which the
        // timeout test depends on.
        write(folder.getRoot().toPath(), name, 0x101E, "USB2000+ 1.01", serial,
            new String(Files.readAllBytes(Paths.get("src/test/resources/core/usb2000plus.txt")), StandardCharsets.US_ASCII),
            null == pixels ? null : littleEndian(pixels, 0, 2048));
    }

    /**
     * Builds a 2048-pixel ramp that wraps at 16 bits. For example, pixel 0 is 1000, pixel 100 is
     * 4700, and pixel 2047 is 76739 & 0xFFFF = 11203.
     */
    private static int[] pattern()
    {
        int[] pixels = new int[2048];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (i * 37 + 1000) & 0xFFFF;
        return pixels;
    }

    @Test
    public void openedModelReportsSerialSpectrumAndWavelengthsOfItsDevice() throws IOException
    {
        int[] pixels = pattern();
        // One pixel at the 16-bit maximum is what makes the isSaturated check below expect true.
        pixels[5] = 0xFFFF;
        device("a.txt", "CORE0001", pixels);
        Spectrometer[] found = SpectrometerFactory.getAllSpectrometers();
        assertEquals(1, found.length);
        USB2000Plus s = opened[0] = (USB2000Plus) found[0];

        assertEquals("CORE0001", s.getSerialNumber());
        assertEquals("USB2000+ 1.01", s.getFirmwareVersion());
        SpectrometerChannel channel = s.getChannels()[0];
        Spectrum spectrum = channel.getSpectrum();
        assertEquals(2048, spectrum.getSpectrum().length);
        // Every pixel is compared exactly, with the index in the message, so a byte-order or
        // offset error shows where it starts.
        for (int i = 0; i < pixels.length; i++)
            assertEquals("pixel " + i, pixels[i], spectrum.getSpectrum()[i], 0.0);
        assertTrue(spectrum.isSaturated());
        assertFalse(s.isTimeout());
        // wavelength = 200.5 + 0.25 p + 0.001 p^2 + 0.00001 p^3, from info slots 1 to 4
        assertEquals(200.5 + 25 + 10 + 10, channel.getWavelength(100), 1e-9);
        // a model that sets no configuration of its own gets the plain one, read from slots 15 and 16
        Configuration configuration = s.getConfiguration();
        assertEquals("03400025", configuration.getBench().getGrating() + configuration.getBench().getFilterWavelength()
            + configuration.getBench().getSlitSize());
        assertTrue(configuration.getDetector().isLensInstalled());
        assertEquals("AST 2 D0001", configuration.getDetector().getArrayCoatingMfg() + " " + configuration.getCpldVersion()
            + " " + configuration.getDetector().getSerialNumber());
    }

    @Test
    public void eachNewInstanceClaimsTheNextUnclaimedDevice() throws IOException
    {
        // Two devices are written with no spectrum replies; this test only needs serial numbers.
        device("a.txt", "CORE0001", null);
        device("b.txt", "CORE0002", null);
        opened[0] = new USB2000Plus();
        opened[1] = new USB2000Plus();
        // A third instance is created with no free device left, so it can be constructed but
        // cannot read from one.
        USB2000Plus none = new USB2000Plus();

        assertEquals("CORE0001", opened[0].getSerialNumber());
        assertEquals("CORE0002", opened[1].getSerialNumber());
        try {
            none.getSerialNumber();
            fail("a third instance has no device");
        } catch (IOException expected) {
        }
        // The third instance still reports the two spectrometers the other instances opened.
        assertEquals(2, none.getOpenSpectrometersOfThisType().length);

        // Closing the first instance frees CORE0001, and the next new instance claims it.
        opened[0].close();
        opened[2] = new USB2000Plus();
        assertEquals("CORE0001", opened[2].getSerialNumber());
    }

    @Test
    public void aDeviceWhoseCalibrationCannotBeReadIsLeftFreeForTheNextInstance() throws IOException
    {
        // the device answers its serial number and FPGA and status requests, but no calibration slot
        Files.write(folder.getRoot().toPath().resolve("a.txt"), ("vendor 0x2457\nproduct 0x101E\nstring 2 USB2000+ 1.01\n"
            + slot(0, "CORE0001") + "> 6B\n< 6B 00 00\n> FE\n< 00 08 0A 00 00 00 00 00 00 11 00 00 00 00 80 00\n")
            .getBytes(StandardCharsets.US_ASCII));
        USB2000Plus failed = opened[2] = new USB2000Plus();
        // Zero open spectrometers shows the failed instance did not keep the device.
        assertEquals(0, failed.getOpenSpectrometersOfThisType().length);

        // The same file name is rewritten with a complete device, and a new instance must now
        // claim CORE0001.
        device("a.txt", "CORE0001", null);
        opened[0] = new USB2000Plus();
        assertEquals("CORE0001", opened[0].getSerialNumber());
    }

    @Test
    public void aNewPollingIntervalTakesEffectWhilePolling() throws IOException
    {
        device("a.txt", "CORE0001", pattern());
        SpectrometerChannel channel = (opened[0] = new USB2000Plus()).getChannels()[0];
        // Polling starts at a 1000 ms interval.
        channel.setPollingInterval(1000);
        channel.setPolling(true);
        try {
            // The interval is changed while polling runs and must read back as 50 at once. The
            // finally block stops polling even if the assertion fails.
            channel.setPollingInterval(50);
            assertEquals(50, channel.getPollingInterval());
        } finally {
            channel.setPolling(false);
        }
    }

    @Test
    public void acquisitionTellsATimeoutFromOtherFailures() throws IOException
    {
        device("a.txt", "CORE0001", null);
        USB2000Plus s = opened[0] = new USB2000Plus();
        try {
            // No spectrum reply exists, so the request fails and must be reported as a timeout.
            s.getSpectrum(null);
            fail("the device sends no spectrum");
        } catch (IOException expected) {
        }
        assertTrue(s.isTimeout());

        // After closing, the request fails for a different reason, and isTimeout must go back to
        // false.
        s.closeSpectrometer();
        try {
            s.getSpectrum(null);
            fail("the device is closed");
        } catch (IOException expected) {
        }
        assertFalse(s.isTimeout());
    }
}
