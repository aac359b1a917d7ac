/*
 * Checks the values the Wrapper returns in place of exceptions. With nothing opened, every index
 * is out of range, and calls give "Not Found", -1, false, null or an empty array, while the
 * exception is kept in lastException. A NIR256 file with its spectrum reply removed makes the read
 * time out. The wrapper then gives 256 zero pixels, marked invalid and timed out.
 */
package com.ralvadex.omnidriver.api.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The error values of the wrapper: a bad index, and a spectrum the device does not send.
 */
public class WrapperRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBadIndexGivesTheErrorValues()
    {
        // openAllSpectrometers is never called, so even index 0 is out of range.
        Wrapper wrapper = new Wrapper();
        assertEquals("Not Found", wrapper.getName(0));
        assertEquals("Not Found", wrapper.getSerialNumber(3));
        assertEquals(-1, wrapper.getIntegrationTime(0));
        assertFalse(wrapper.isSpectrumValid(0));
        assertFalse(wrapper.isFeatureSupportedThermoElectric(0));
        assertNull(wrapper.getCalibrationCoefficientsFromEEProm(0));
        assertEquals(0, wrapper.getSpectrum(-1).length);
        // lastException holds the latest failure, here the one from getSpectrum(-1).
        assertTrue(wrapper.lastException instanceof IndexOutOfBoundsException);
    }

    @Test
    public void aSpectrumTheDeviceDoesNotSendGivesZerosMarkedInvalid() throws Exception
    {
        // The NIR256 stand-in without its spectrum reply: the read times out.
        String device = new String(Files.readAllBytes(Paths.get("stubs/devices/nir256.txt")), "US-ASCII");
        File devices = folder.newFolder();
        // In multiline mode, the pattern removes each "> 09" line together with the "<" reply
        // lines right after it, so that request gets no answer.
        Files.write(devices.toPath().resolve("nir256.txt"), device.replaceAll("(?m)^> 09\\s*\\n(<.*\\n)*", "").getBytes("US-ASCII"));
        System.setProperty("uniusb.devices", devices.getPath());
        Wrapper wrapper = new Wrapper();
        try
        {
            // The device is still found and opened; only its spectrum read is left without a
            // reply.
            assertEquals(1, wrapper.openAllSpectrometers());
            double[] spectrum = wrapper.getSpectrum(0);
            // The spectrum keeps the device's full length of 256 pixels, filled with zeros.
            assertEquals(256, spectrum.length);
            for (double pixel : spectrum)
                assertEquals(0.0, pixel, 0.0);
            assertFalse(wrapper.isSpectrumValid(0));
            assertTrue(wrapper.isTimeout(0));
        }
        finally
        {
            wrapper.closeAllSpectrometers();
            System.clearProperty("uniusb.devices");
        }
    }
}
