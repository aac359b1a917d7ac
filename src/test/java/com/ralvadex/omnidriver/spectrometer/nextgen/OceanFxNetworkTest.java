package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.spectrometer.flamex.OceanFxNetwork;
import com.ralvadex.stubs.NetworkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * An Ocean FX network spectrometer over the network stand-in on 127.0.0.1
 * (src/test/resources/devices/flamex.txt): opened from a connected socket, disconnected and
 * reconnected to the address it was built from.
 */
public class OceanFxNetworkTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NetworkDevice device;

    @Before
    public void listen() throws IOException
    {
        device = new NetworkDevice(0, Paths.get("src/test/resources/devices/flamex.txt"));
        new Thread(device).start();
    }

    @After
    public void stop() throws IOException
    {
        device.close();
    }

    /** Serves flamex.txt with each given text replaced by the one after it, instead. */
    private void serveFlameXWith(String... replacements) throws IOException
    {
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/devices/flamex.txt")), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2)
        {
            assertTrue(replacements[i], text.contains(replacements[i]));
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Path file = folder.newFile("flamex.txt").toPath();
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        device.close();
        device = new NetworkDevice(0, file);
        new Thread(device).start();
    }

    @Test(timeout = 60000)
    public void oceanFxOverTheNetworkReconnectsToTheAddressItWasBuiltFrom() throws IOException
    {
        OceanFxNetwork fx = new OceanFxNetwork(new Socket("127.0.0.1", device.getPort()));
        assertEquals("127.0.0.1", fx.getAddress());
        assertEquals("FXT0001", fx.getSerialNumber());

        fx.disconnect();
        assertFalse(fx.isConnected());
        fx.reconnect();
        assertTrue(fx.isConnected());
        assertEquals("FXT0001", fx.getSerialNumber());
    }

    @Test(timeout = 60000)
    public void closingOceanFxDisconnectsItAndFreesItsPlace() throws IOException
    {
        OceanFxNetwork fx = new OceanFxNetwork(new Socket("127.0.0.1", device.getPort()));
        fx.close();
        assertFalse(fx.isConnected());
        assertFalse(Arrays.asList(fx.getOpenSpectrometersOfThisType()).contains(fx));
    }

    @Test(timeout = 60000)
    public void oceanFxOpensWhenTheDeviceRefusesTheOpticalDarkQuery() throws IOException
    {
        // the reply to the optical dark range query (0x110222) carries the NACK flag
        serveFlameXWith("< C1 C0 00 00 01 00 00 00 22 02 11 00", "< C1 C0 00 00 09 00 00 00 22 02 11 00");
        OceanFxNetwork fx = new OceanFxNetwork(new Socket("127.0.0.1", device.getPort()));
        assertEquals(0, fx.getNumberOfDarkCCDPixels());
        assertEquals("FXT0001", fx.getSerialNumber());
        fx.close();
    }

    @Test(timeout = 60000)
    public void oceanFxReadsItsOpticalDarkPixelsFromRangesOfAnyLength() throws IOException
    {
        // optical dark pixels 18-19 and 20-23 instead of 0-3 and 4-7; pixel p reads 7 p, so
        // 19 (133 = 0x85) and up have a low byte of 0x80 or more
        serveFlameXWith("00 10 00 00 00 00 03 00 00 00", "00 10 12 00 00 00 13 00 00 00",
            "< 04 00 00 00 07 00 00 00 14", "< 14 00 00 00 17 00 00 00 14");
        OceanFxNetwork fx = new OceanFxNetwork(new Socket("127.0.0.1", device.getPort()));
        assertEquals(6, fx.getNumberOfDarkCCDPixels());
        double[] dark = fx.getSpectrum(null).getDarkPixels();
        assertArrayEquals(new double[] { 126, 133, 140, 147, 154, 161 }, dark, 0);
        fx.close();
    }
}
