/*
 * Runs the wrapper's Main program and TestWrapperFeatures on device files copied from
 * stubs/devices into fresh temporary folders, chosen through the uniusb.devices property, and
 * checks the text they print. A third test serves the OceanFX file from a local NetworkDevice on
 * port 57357. It checks that plain reads work over the network while calls needing a key are
 * refused with "key not inserted" and leave the device unchanged. After each test every
 * spectrometer still found is opened and closed again, and the property is cleared.
 */
package com.ralvadex.omnidriver.api.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.stubs.NetworkDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wrapper programs on the stand-ins of stubs/devices, and the key check.
 */
public class WrapperProgramsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeEverySpectrometer()
    {
        // Main leaves its spectrometers open; a new wrapper finds and closes them.
        Wrapper wrapper = new Wrapper();
        // Opening everything first gives the new wrapper handles to the devices Main left open, so
        // the close call can reach them.
        wrapper.openAllSpectrometers();
        wrapper.closeAllSpectrometers();
        // Clearing the property stops a later test from enumerating this test's folder.
        System.clearProperty("uniusb.devices");
    }

    /** @return a folder holding only the given stand-in of stubs/devices */
    private File device(String name) throws Exception
    {
        // Each call makes a new folder, so enumeration finds exactly the one device copied into
        // it.
        File devices = folder.newFolder();
        Files.copy(Paths.get("stubs/devices", name), devices.toPath().resolve(name));
        return devices;
    }

    private static String runMain(File devices)
    {
        // The property is not cleared here; the @After method clears it once the test ends.
        System.setProperty("uniusb.devices", devices.getPath());
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The auto-flushing stream captures everything Main prints. The finally block puts
        // System.out back even when Main throws.
        System.setOut(new PrintStream(text, true));
        try
        {
            Main.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        return text.toString();
    }

    @Test
    public void mainPrintsTheSpectrometerOrThatThereIsNone() throws Exception
    {
        // An empty folder makes Main report zero devices and exit. A folder with the NIR256 file
        // makes it print that device's name and serial number.
        assertTrue(runMain(folder.newFolder()).contains("Number of spectrometers detected = 0\nNo attached spectrometers, exiting."));
        String text = runMain(device("nir256.txt"));
        assertTrue(text, text.contains("Number of spectrometers detected = 1\nspectrometer name: NIR256\nserial number: NIR0001"));
    }

    @Test
    public void testWrapperFeaturesRunsEveryStepWithoutAKey() throws Exception
    {
        // TestWrapperFeatures runs in a separate JVM that gets the same class path and the device
        // folder as a -D property. Its error output is discarded.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Duniusb.devices=" + device("qepro.txt"), "-cp", System.getProperty("java.class.path"),
            TestWrapperFeatures.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // All output is read before waitFor, so the child can't stall on a full pipe. The text is
        // then used as the message of each assertion.
        String text = new String(process.getInputStream().readAllBytes());
        assertEquals(text, 0, process.waitFor());
        assertTrue(text, text.contains("Host Model name: QEPro"));
        assertTrue(text, text.contains("AutoNulling none"));
        // The first pixel line shows that a wavelength of 2000.0 is printed for index 0 of 1044
        // pixels.
        assertTrue(text, text.contains("# of Pixels 1044\n0: 2000.0"));
        assertTrue(text, text.contains("Board Temp avail"));
        assertTrue(text, text.contains("TEC avail"));
    }

    @Test
    public void oceanFxOpensOverTheNetworkAndTheKeyIsRefused() throws Exception
    {
        NetworkDevice device = new NetworkDevice(57357, Paths.get("stubs/devices/oceanfx-network.txt"));
        new Thread(device).start();
        Wrapper wrapper = new Wrapper();
        try
        {
            WrapperExtensions extensions = wrapper.getWrapperExtensions();
            assertEquals(0, extensions.openRemoteSpectrometer("127.0.0.1", "OceanFX"));
            // Opening the same remote device a second time also returns 0.
            assertEquals(0, extensions.openRemoteSpectrometer("127.0.0.1", "OceanFX"));
            assertEquals("FX01234", wrapper.getSerialNumber(0));
            assertEquals(186.5, wrapper.getCalibrationCoefficientsFromEEProm(0).getWlIntercept(), 1e-6);
            double[] spectrum = wrapper.getSpectrum(0);
            assertEquals(2136, spectrum.length);
            assertEquals(1000.0, spectrum[0], 0.0);
            assertTrue(wrapper.isSpectrumValid(0));

            // The key is refused, so keyIsInserted stays false, and the calls below need a key.
            // Advanced version still reports supported. Autonull reports unsupported, the DAC
            // controller is null, bad pixels are an empty array, and lastException holds "key not
            // inserted".
            wrapper.insertKey("INSERT_KEY_HERE");
            assertFalse(wrapper.keyIsInserted);
            assertTrue(extensions.isFeatureSupportedAdvancedVersion(0));
            assertFalse(extensions.isFeatureSupportedAutonull(0));
            assertNull(extensions.getFeatureControllerAnalogDac(0));
            assertEquals(0, extensions.getBadPixels(0).length);
            assertEquals("key not inserted", wrapper.lastException.getMessage());
            assertFalse(extensions.enableRawSpectrumMode());
            Coefficients coefficients = new Coefficients();
            coefficients.setWlIntercept(1.0);
            wrapper.setCalibrationCoefficientsIntoEEProm(0, coefficients, true, false, false);
            assertEquals("key not inserted", wrapper.lastException.getMessage());
            // The refused EEPROM write set the intercept to 1.0, yet the buffer still holds 186.5,
            // so nothing changed.
            assertEquals(186.5, wrapper.getCalibrationCoefficientsFromBuffer(0).getWlIntercept(), 1e-6);
        }
        finally
        {
            wrapper.closeAllSpectrometers();
            device.close();
        }
    }
}
