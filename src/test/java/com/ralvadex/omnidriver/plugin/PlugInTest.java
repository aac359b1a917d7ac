/*
 * Checks the plug-ins a FlameNIR builds from the answers in its device file, which is copied into
 * a temporary folder named by the "uniusb.devices" property. Two tests rewrite that file in place
 * before SpectrometerFactory opens it, replacing one reply line, to cover a plug-in that must not
 * be built on this model and one that must be built on a USB2000. Whatever the factory returned is
 * closed in detach.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.flamenir.FlameNIR;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/**
 * The plug-ins that a FlameNIR's plug-in commands announce
 * (src/test/resources/devices/flamenir-plugins.txt), built through its PlugInProviderImpl.
 */
public class PlugInTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts as an empty array, so detach closes nothing when a test fails before the factory is
     * called.
     */
    private Spectrometer[] found = new Spectrometer[0];

    @Before
    public void attach() throws IOException
    {
        // Saved as f.txt, the name the last two tests read back and overwrite.
        Files.copy(Paths.get("src/test/resources/devices/flamenir-plugins.txt"), folder.getRoot().toPath().resolve("f.txt"));
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void detach() throws IOException
    {
        for (Spectrometer s : found)
            s.close();
        System.clearProperty("uniusb.devices");
    }

    /**
     * The 60 s timeout stops the test instead of hanging if the device never answers.
     */
    @Test(timeout = 60000)
    public void announcedPlugInsAreBuiltAndTheUvVisLampAnswersFromTheDevice() throws IOException
    {
        found = SpectrometerFactory.getAllSpectrometers();
        assertEquals(1, found.length);
        FlameNIR host = (FlameNIR) found[0];
        assertEquals(3, host.getNumberOfPlugIns());
        SpectrometerPlugIn[] plugIns = host.getPlugIns();
        assertEquals(3, plugIns.length);
        // The plug-ins are expected in this order: USB_ISS, Flame_DA_VN, then Flame_DA_UV at index
        // 2.
        assertTrue(plugIns[0] instanceof USB_ISS);
        assertTrue(plugIns[1] instanceof Flame_DA_VN);
        Flame_DA_UV uv = (Flame_DA_UV) plugIns[2];
        assertEquals("Flame_DA_UV", uv.getName());
        assertArrayEquals(new byte[] { 32, 16, 0, 1 }, uv.getPOTValues());
        // The Vis and UV intensities must equal the first two POT bytes, 32 and 16.
        assertEquals(32, uv.getVisLampIntensity());
        assertEquals(16, uv.getUVLampIntensity());
        // Slot 2 holds a built plug-in, yet it still reports as not detected.
        assertFalse(host.isPlugInDetected(2));
    }

    @Test(timeout = 60000)
    public void usbIssUvOnAModelWithoutItsLightSourceIsNotBuilt() throws IOException
    {
        // the FlameNIR announces only a USB-ISS-UV, whose light source exists for the USB4000 and
        // USB2000+ alone
        Path file = folder.getRoot().toPath().resolve("f.txt");
        String text = new String(Files.readAllBytes(file), "US-ASCII");
        // The file is rewritten in place before the factory opens it, so only the changed reply
        // differs from the first test.
        Files.write(file, text.replace("< 01 04 05 00 00 00 00", "< 03 00 00 00 00 00 00").getBytes("US-ASCII"));
        found = SpectrometerFactory.getAllSpectrometers();
        // The announced plug-in is not built for this model, so getPlugIns returns null instead of
        // an empty array.
        assertNull(((FlameNIR) found[0]).getPlugIns());
    }

    @Test(timeout = 60000)
    public void usbIssUvOnAUsb2000ReadsItsLampFromTheDevice() throws IOException
    {
        // the USB2000 of stubs/devices, announcing a USB-ISS-UV and answering its POT values
        Path file = folder.getRoot().toPath().resolve("f.txt");
        String text = new String(Files.readAllBytes(Paths.get("stubs/devices/usb2000.txt")), "US-ASCII");
        // Inserts an announcement reply after the 0C request, followed by a request-and-reply pair
        // for the lamp values.
        Files.write(file, text.replace("> 0C\n< 00 00 00 00 00 00 00\n", "> 0C\n< 03 00 00 00 00 00 00\n> 42 00\n< 20 10 00 01\n").getBytes("US-ASCII"));
        found = SpectrometerFactory.getAllSpectrometers();
        USB_ISS_UV uv = (USB_ISS_UV) ((USB2000) found[0]).getPlugIns()[0];
        // A UV intensity of 16 shows the lamp level was read from the device reply.
        assertEquals(16, uv.getUVLampIntensity());
    }
}
