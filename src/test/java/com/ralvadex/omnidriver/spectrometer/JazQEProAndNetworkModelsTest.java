/*
 * Checks the Jaz, Torus, Ventana, W1064m, QEPro, Remora and Arcoptix models. Their device files
 * are copied from test resources into a folder named by "uniusb.devices", and the network models
 * read theirs through a NetworkDevice served on a local socket. USB models are found by
 * SpectrometerFactory or built directly by index. Network models are given a connected Socket. The
 * detach step closes everything the factory still finds, the one directly opened spectrometer, and
 * the network device, then clears the property.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_Remora;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixNetwork;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.omnidriver.spectrometer.qepro.QEProBench;
import com.ralvadex.omnidriver.spectrometer.qepro.QEProConfiguration;
import com.ralvadex.omnidriver.spectrometer.remora.Remora;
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
import java.nio.file.StandardOpenOption;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The Jaz, Torus, Ventana, W1064m, QEPro and network models on the stand-in devices of
 * src/test/resources/devices: the USB ones found by SpectrometerFactory, the network ones (Remora, Arcoptix hub) opened on a NetworkDevice.
 */
public class JazQEProAndNetworkModelsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by serve and closed in detach, so each test runs at most one network device.
     */
    private NetworkDevice device;
    /**
     * Any one directly constructed spectrometer is kept here so detach closes it even when an
     * assertion fails.
     */
    private Spectrometer opened;

    @Before
    public void attach()
    {
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void detach() throws IOException
    {
        // The factory is asked again here, so USB spectrometers found in a test are closed without
        // being kept in a field.
        for (Spectrometer s : SpectrometerFactory.getAllSpectrometers())
            s.close();
        if (null != opened)
            opened.close();
        if (null != device)
            device.close();
        System.clearProperty("uniusb.devices");
    }

    private Path copy(String file) throws IOException
    {
        // Returns the copied file's path, which lets a test append replies to it.
        return Files.copy(Paths.get("src/test/resources/devices", file), folder.getRoot().toPath().resolve(file));
    }

    private Socket serve(Path file) throws IOException
    {
        // Port 0 is passed, and the client then connects to whatever port getPort reports. The
        // device runs on its own thread so the caller can talk to it.
        device = new NetworkDevice(0, file);
        new Thread(device).start();
        return new Socket("127.0.0.1", device.getPort());
    }

    @Test(timeout = 60000)
    public void factoryFindsAndOpensTheJazTorusVentanaAndW1064m() throws IOException
    {
        for (String f : new String[] { "jaz.txt", "torus.txt", "ventana.txt", "w1064m.txt" })
            copy(f);
        // Keyed by model name, so the size check of 4 also shows the four names are distinct. The
        // key set is the failure message.
        Map<String, Spectrometer> found = new HashMap<String, Spectrometer>();
        for (Spectrometer s : SpectrometerFactory.getAllSpectrometers())
            found.put(s.getName(), s);
        assertEquals(found.keySet().toString(), 4, found.size());
        assertEquals("JAZ9", found.get("JazUSB").getSerialNumber());
        assertEquals("TOR9", found.get("Torus").getSerialNumber());
        assertEquals("VEN9", found.get("Ventana").getSerialNumber());
        assertEquals("W9", found.get("W1064m").getSerialNumber());
        assertEquals("1.4", found.get("Ventana").getFirmwareVersion());
        assertEquals(700.25, found.get("Ventana").getChannels()[0].getWavelength(1), 1e-4);
        assertEquals(1002.0, found.get("W1064m").getChannels()[0].getWavelength(2), 1e-4);

        Spectrum torus = found.get("Torus").getChannels()[0].getSpectrum();
        assertEquals(258.0, torus.getSpectrum()[0], 0);
        assertTrue(torus.isSaturated());
        Spectrum ventana = found.get("Ventana").getChannels()[0].getSpectrum();
        assertEquals(5.0, ventana.getSpectrum()[0], 0);
        assertEquals(7.0, ventana.getSpectrum()[2], 0);
        assertTrue(ventana.isSaturated());
        Spectrum w = found.get("W1064m").getChannels()[0].getSpectrum();
        assertEquals(12.0, w.getSpectrum()[1], 0);
        assertFalse(w.isSaturated());
        assertEquals(2.5, ((com.ralvadex.omnidriver.spectrometer.w1064m.W1064m) found.get("W1064m")).getDetectorTemperatureCelsius(), 0);
    }

    @Test(timeout = 60000)
    public void jazScalesToItsAutonullingSaturationAndFindsItsIndyModule() throws IOException
    {
        copy("jaz.txt");
        // Built directly at index 0 instead of through the factory.
        JazUSB jaz = new JazUSB(0);
        opened = jaz;
        assertEquals(1, jaz.getNumberOfChannels());
        assertEquals(1000, jaz.getIntegrationTimeMinimum());
        double[] p = jaz.getChannels()[0].getSpectrum().getSpectrum();
        // raw 1000, 15000 and 40000 against a saturation of 30000, scaled to 65535
        assertEquals(1000 * 65535 / 30000.0, p[2], 1e-9);
        // For example, 1000 × 65535 / 30000 = 2184.5, 15000 × 65535 / 30000 = 32767.5, and 40000
        // is above saturation, so it is capped at 65535.0.
        assertEquals(15000 * 65535 / 30000.0, p[3], 1e-9);
        assertEquals(65535.0, p[4], 0);
        // Pixels 0 and 1 must equal pixel 2.
        assertEquals(p[2], p[0], 0);
        assertEquals(p[2], p[1], 0);
        // Wavelength at pixel 3: 400 + 2 × 3 = 406.
        assertEquals(400.0 + 2 * 3, jaz.getChannels()[0].getWavelength(3), 1e-9);
        // the Indy module found among the Jaz modules answers over dispatch messages
        assertEquals(1, jaz.getNumberOfIndyModules());
        assertEquals(6, jaz.getNumberOfVoltageInputs(0));
        assertEquals(1.0, jaz.sampleVoltageInputs(0)[1].getVolts(), 0);
    }

    @Test(timeout = 60000)
    public void qeproConfigurationReadsTheBenchAndWritesTheChangedValues() throws IOException
    {
        copy("qepro.txt");
        QEPro qepro = new QEPro(0);
        opened = qepro;
        // The bench is read from the configuration first; its four values are then changed before
        // the write.
        QEProConfiguration configuration = (QEProConfiguration) qepro.getConfiguration();
        QEProBench bench = (QEProBench) configuration.getBench();
        assertEquals("QB-1", bench.getID());
        assertEquals("50", bench.getSlitSize());
        assertEquals("H1", bench.getGrating());
        assertEquals("OF1", bench.getFilterWavelength());
        assertEquals("DS-3", configuration.getDetector().getSerialNumber());
        bench.setSlitSize("10");
        bench.setFilterWavelength("OF2");
        bench.setGrating("H2");
        bench.setID("QB-9");
        // the device acknowledges each write only for these values; any other times out
        configuration.setConfigurationToSpectrometer();
    }

    @Test(timeout = 60000)
    public void gpioPinsAreSetFromABitSetAndTheQEProReadsItsPinsAboveTheEighth() throws IOException
    {
        copy("jaz.txt");
        // QE Pro GPIO values 0x0201 (pins 0 and 9) in a two-byte reply; setting them back is
        // acknowledged only for value 0x0201 with the mask of all ten pins
        String gpio = "> C1 C0 00 00 00 00 00 00 00 03 20 00\n"
            + "< C1 C0 00 00 01 00 00 00 00 03 20 00 00 00 00 00 00 00 00 00 00 00 00 02 01 02 00 00 00 00 00 00\n"
            + "< 00 00 00 00 00 00 00 00 14 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C5 C4 C3 C2\n"
            + "> C1 C0 00 00 04 00 00 00 10 03 20 00 00 00 00 00 00 00 00 00 00 00 00 08 01 02 00 00 FF 03 00 00\n"
            + "< C1 C0 00 00 03 00 00 00 10 03 20 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00\n"
            + "< 00 00 00 00 00 00 00 00 14 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C5 C4 C3 C2\n";
        // The QEPro file is copied and the GPIO replies appended. The jaz.txt copy above is what
        // JazUSB(0) opens.
        Files.write(copy("qepro.txt"), gpio.getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
        JazUSB jaz = new JazUSB(0);
        try {
            // Pins 0 and 2 are set on the Jaz. The Jaz is closed in finally before the QEPro is
            // opened.
            BitSet pins = new BitSet();
            pins.set(0);
            pins.set(2);
            jaz.setValueAllBits(pins);
        } finally {
            jaz.close();
        }
        QEPro qepro = new QEPro(0);
        opened = qepro;
        BitSet pins = qepro.getValueBits();
        assertTrue(pins.get(0));
        assertTrue(pins.get(9));
        // A count of 2 shows that no pin other than 0 and 9 is set.
        assertEquals(2, pins.cardinality());
        // The pins just read are written back unchanged; the test fails on timeout if the reply
        // does not match.
        qepro.setValueAllBits(pins);
    }

    @Test(timeout = 60000)
    public void remoraReadsItsAttachedModelAndFlipsTheTopBitOfEachSample() throws IOException
    {
        // The Remora reads its replies from the socket served by the NetworkDevice.
        Remora remora = new Remora(serve(Paths.get("src/test/resources/devices/remora.txt")));
        opened = remora;
        assertEquals("REM9", remora.getSerialNumber());
        // The address reported is that of the local socket.
        assertEquals("127.0.0.1", remora.getAddress());
        assertEquals(256, remora.getNumberOfCCDPixels());
        assertEquals(1003.0, remora.getChannels()[0].getWavelength(1), 1e-9);
        double[] p = remora.getChannels()[0].getSpectrum().getSpectrum();
        assertEquals(0.0, p[0], 0);
        // Pixels 0 and 255 must read 0.0 and 25500.0.
        assertEquals(25500.0, p[255], 0);
        assertEquals(4.5, remora.getDetectorTemperatureCelsius(), 1e-9);
    }

    @Test(timeout = 60000)
    public void remoraTecStateIsSavedBeforeTheTecWasEverSwitched() throws IOException
    {
        Socket socket = serve(Paths.get("src/test/resources/devices/remora.txt"));
        Remora remora = new Remora(socket);
        opened = remora;
        // product 0x1018 saves its TEC state; the TEC was not switched in this session
        new ThermoElectricImpl_Remora(remora.usb, socket, 0x1018).saveTECState();
    }

    @Test(timeout = 60000)
    public void remoraWithoutAttachedHardwareFailsToOpen() throws IOException
    {
        // The file holds a single request and its reply, so opening fails when the device reports
        // no hardware.
        Path file = folder.newFile("none.txt").toPath();
        Files.write(file, "> 05 19\n< 05 19 4E 4F 4E 45 00\n".getBytes());
        try {
            new Remora(serve(file));
            fail();
        } catch (IOException e) {
            // The exact message text is part of what is checked.
            assertEquals("No Hardware Found!", e.getMessage());
        }
    }

    @Test(timeout = 60000)
    public void arcoptixHubClaimsBySerialAndRoundsClampsAndFlagsItsSpectrum() throws IOException
    {
        Path file = Paths.get("src/test/resources/devices/arcoptix.txt");
        ArcoptixTransport transport = new ArcoptixTransport(serve(file));
        // The hub reports two spectrometers, and the next line claims the one with serial B2.
        assertEquals(2, transport.getNumberOfDiscoveredSpectrometers());
        ArcoptixNetwork arc = new ArcoptixNetwork(transport, "B2");
        opened = arc;
        assertEquals("B2", arc.getSerialNumber());
        assertEquals("1.1", arc.getFirmwareVersion());
        assertEquals(3, arc.getNumberOfCCDPixels());
        // three of the four wavelengths the hub sends are kept
        assertEquals(1520.0, arc.getChannels()[0].getWavelength(2), 0);
        Spectrum s = arc.getChannels()[0].getSpectrum();
        // Three values are compared exactly: 12, 1000 and 13.
        assertArrayEquals(new double[] { 12, 1000, 13 }, s.getSpectrum(), 0);
        assertTrue(s.isSaturated());
        assertEquals(2, arc.getGain());

        try {
            // A second transport on the same device port asks for serial ZZ, which must fail with
            // this message.
            new ArcoptixNetwork(new ArcoptixTransport(new Socket("127.0.0.1", device.getPort())), "ZZ");
            fail();
        } catch (IOException e) {
            assertEquals("Unable to claim spectrometer", e.getMessage());
        }
    }
}
