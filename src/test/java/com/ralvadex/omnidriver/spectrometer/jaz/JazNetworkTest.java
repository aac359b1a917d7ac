/*
 * Each test connects a JazNetwork through a RecordingSocket to a NetworkDevice that answers from
 * the jaz-network.txt script, so the test gets a fresh device and connection every time. Setup
 * starts the device before the socket connects. Teardown closes the spectrometer before the
 * device. The tests check what the driver decodes on open, the errors it gives after a disconnect,
 * and the exact bytes one command sends.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.RecordingSocket;
import com.ralvadex.stubs.NetworkDevice;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * JazNetwork over a socket to the network stand-in (com.ralvadex.stubs.NetworkDevice on
 * 127.0.0.1) answering from src/test/resources/devices/jaz-network.txt.
 */
public class JazNetworkTest {

    private NetworkDevice device;
    private JazNetwork jaz;
    private RecordingSocket socket;

    @Before
    public void connect() throws Exception {
        device = new NetworkDevice(0, new File(getClass().getResource("/devices/jaz-network.txt").toURI()).toPath());
        // The device runs on its own thread so it can answer while the test thread blocks on
        // socket reads.
        new Thread(device).start();
        socket = new RecordingSocket(device.getPort());
        // A reply missing from the script then fails the read after 5000 ms instead of hanging the
        // test.
        socket.setSoTimeout(5000);
        jaz = new JazNetwork(socket);
    }

    @After
    public void disconnect() throws IOException {
        jaz.closeSpectrometer();
        device.close();
    }

    @Test
    public void opensBothChannelsAndDecodesTheSpectrum() throws IOException {
        assertEquals("JAZN0001", jaz.getSerialNumber());
        assertEquals(2, jaz.getChannels().length);
        assertEquals(40000, jaz.getAutonullingConfiguration().getSaturationValue(), 0);
        // 340 + 0.37 p - 1.2e-5 p^2 from slots 1-3, read for each channel
        assertEquals(343.6988, jaz.getChannels()[1].getWavelength(10), 1e-9);
        jaz.setIntegrationTime(100000);
        Spectrum spectrum = jaz.getSpectrum(new Spectrum(new double[2048], null));
        double[] pixels = spectrum.getSpectrum();
        // raw 1000 + p, scaled so that the saturation value 40000 gives 65535
        assertEquals(1500 * 65535.0 / 40000, pixels[500], 1e-9);
        assertEquals(pixels[2], pixels[0], 0);
        assertEquals(pixels[2], pixels[1], 0);
        assertEquals(65535.0, pixels[1000], 0);
        assertTrue(spectrum.isSaturated());
    }

    @Test
    public void commandsOnAClosedConnectionFail() throws IOException {
        // After the disconnect, the spectrum path and the info path are checked separately,
        // because each reports its own message.
        jaz.disconnect();
        try {
            jaz.getSpectrum(new Spectrum(new double[2048], null));
            fail();
        } catch (IOException e) {
            assertEquals("Network spectrometer not connected!", e.getMessage());
        }
        try {
            jaz.getInfo(0);
            fail();
        } catch (IOException e) {
            assertEquals("Cannot read info when socket is closed", e.getMessage());
        }
    }

    @Test
    public void aFirstStrobeOffReachesTheDevice() throws IOException {
        // This drops the bytes recorded while opening, so the comparison sees only what
        // setStrobeEnable writes.
        socket.sent.reset();
        jaz.setStrobeEnable(false);
        // The whole sent stream must be exactly these three bytes, so turning the strobe off is
        // written even though no strobe call came before it.
        assertArrayEquals(new byte[] { 3, 0, 0 }, socket.sent.toByteArray());
    }
}
