package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.spectrometer.flamex.OceanFxNetwork;
import com.ralvadex.stubs.NetworkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * An Ocean FX network spectrometer over the network stand-in on 127.0.0.1
 * (src/test/resources/p001/flamex.txt): opened from a connected socket, disconnected and
 * reconnected to the address it was built from.
 */
public class P001NetworkTest
{
    private NetworkDevice device;

    @Before
    public void listen() throws IOException
    {
        device = new NetworkDevice(0, Paths.get("src/test/resources/p001/flamex.txt"));
        new Thread(device).start();
    }

    @After
    public void stop() throws IOException
    {
        device.close();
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
}
