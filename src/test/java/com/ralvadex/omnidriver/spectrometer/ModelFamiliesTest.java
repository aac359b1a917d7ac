package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.analogout.AnalogOut;
import com.ralvadex.omnidriver.features.analogout.AnalogOutImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl;
import com.ralvadex.omnidriver.features.spectralhyperadapter.SHA;
import com.ralvadex.omnidriver.features.spectralhyperadapter.SHAImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_JAZ;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.plugin.USB_ISS_UV;
import com.ralvadex.omnidriver.plugin.USB_LS450;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;
import com.ralvadex.omnidriver.spectrometer.mayapro2000.MayaPro2000;
import com.ralvadex.omnidriver.spectrometer.nirquest.nirquest256.NIRQuest256;
import com.ralvadex.omnidriver.spectrometer.qe65000.QE65000;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.spectralprocessing.SpectralProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static com.ralvadex.omnidriver.spectrometer.ModelDevices.*;
import static org.junit.Assert.*;

/**
 * The spectrometer models on stand-in devices: SpectrometerFactory finds each family by its ids
 * and the model decodes serial number and spectrum from the device's replies; the plug-ins and
 * I2C bus of an FPGA model; then the rules the models hold (saturation, integration-time limits).
 */
public class ModelFamiliesTest
{
    /**
     * A fresh empty folder per test, so the devices of one test never appear in another test's
     * factory scan.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Root of the temporary folder, set in attach before any test body runs.
     */
    private Path devices;
    /**
     * Every spectrometer a test has opened; detach closes each one, and spectrumOf takes out those
     * it has already closed.
     */
    private final List<Spectrometer> opened = new ArrayList<Spectrometer>();

    @Before
    public void attach()
    {
        devices = folder.getRoot().toPath();
        // Must be set before any spectrometer is opened, since the tests rely on the devices being
        // found in this folder.
        System.setProperty("uniusb.devices", devices.toString());
    }

    @After
    public void detach() throws IOException
    {
        // Closed even when the test failed, because the list is filled as soon as each model is
        // opened.
        for (Spectrometer s : opened)
            s.closeSpectrometer();
        // Cleared so that later test classes do not scan this folder.
        System.clearProperty("uniusb.devices");
    }

    /** @return the one spectrometer the factory finds, which must be of the given model */
    private Spectrometer found(Class model)
    {
        // Added to opened before the asserts, so that detach still closes everything when a count
        // or class check fails.
        opened.addAll(Arrays.asList(SpectrometerFactory.getAllSpectrometers()));
        // Exactly one: a script that fails to open must not be counted.
        assertEquals(1, opened.size());
        assertEquals(model, opened.get(0).getClass());
        return opened.get(0);
    }

    private static void assertPixels(int[] expected, Spectrum spectrum)
    {
        // Length is checked first so that a short spectrum fails here and not with an index error
        // in the loop.
        assertEquals(expected.length, spectrum.getSpectrum().length);
        for (int i = 0; i < expected.length; i++)
            assertEquals("pixel " + i, expected[i], spectrum.getSpectrum()[i], 0.0);
    }

    private static int[] pixels(int n, int start, int step, int mask)
    {
        // Ramp masked to the model's bit width, e.g. pixels(3648, 0, 5, 0x3FFF) gives pixel 3277 =
        // 16385 & 0x3FFF = 1.
        int[] p = new int[n];
        for (int i = 0; i < n; i++)
            p[i] = (start + step * i) & mask;
        return p;
    }

    @Test(timeout = 60000)
    public void aDeviceThatFailsToOpenIsLeftOutAndTheFactoryGoesOn() throws IOException
    {
        // a QE65000 that answers its serial number but not the requests of its opening
        Files.write(devices.resolve("b.txt"),
            ("vendor 0x2457\nproduct 0x1018\n" + slot(0, "QEB0001")).getBytes(StandardCharsets.US_ASCII));
        // Only a.txt can open, so found's count of one shows that b.txt was left out while the
        // scan went on.
        write(devices, "a.txt", 0x1002, "USB2000 2.41.0", "USB2E0001", "", null);
        assertEquals("USB2E0001", found(USB2000.class).getSerialNumber());
    }

    @Test(timeout = 60000)
    public void hr4000IsFoundAndReadsItsFourteenBitPixelsWithBit13Inverted() throws IOException
    {
        // Fourteen-bit ramp sent in a 3840-word reply with bit 13 XORed in; words 3648 to 3839
        // stay zero.
        int[] p = pixels(3648, 0, 5, 0x3FFF);
        // a spectral hyper adapter on its I2C bus: DAC and EEPROM writes done (08), EEPROM read
        String sha = "> 61\n< 08\n> 60 54 54\n< 60 54 00 00 11" + " 00".repeat(82) + "\n";
        write(devices, "a.txt", 0x1012, "HR4000 1.01.0", "HR4C0001", sha, littleEndian(p, 0x2000, 3840));
        USBSpectrometer s = (USBSpectrometer) found(HR4000.class);
        assertEquals("HR4C0001", s.getSerialNumber());
        assertPixels(p, s.getChannels()[0].getSpectrum());
        // A non-null channel shows that the model read the adapter through the replies in sha
        // while opening.
        assertNotNull(((SHA) s.getFeatureController(SHAImpl.class)).getSHAChannel());
    }

    @Test(timeout = 60000)
    public void qe65000IsFoundWithItsCoolerAndReadsPixelsWithTheTopBitInverted() throws IOException
    {
        // Sixteen-bit ramp from 20000 in steps of 3, sent in a 1280-word reply with the top bit
        // XORed in.
        int[] p = pixels(1044, 20000, 3, 0xFFFF);
        // cooler state: TEC on, fan on, set point -15.0 C
        String tec = "> 05 11\n< 05 11 01 01 6A FF 00 00 00 00 00 00 00 00 00 00 00\n";
        write(devices, "a.txt", 0x1018, "QE65000 1.01.0", "QEB0001", tec, littleEndian(p, 0x8000, 1280));
        USBSpectrometer s = (USBSpectrometer) found(QE65000.class);
        assertEquals("QEB0001", s.getSerialNumber());
        assertPixels(p, s.getChannels()[0].getSpectrum());
        ThermoElectric cooler = (ThermoElectric) s.getFeatureController(ThermoElectricImpl.class);
        assertEquals(Boolean.TRUE, cooler.getTECEnable());
        assertEquals(-15.0, cooler.getDetectorSetPointCelsius(), 1e-9);
    }

    @Test(timeout = 60000)
    public void nirQuestRestoresTheFanStateStoredWithItsCooler() throws IOException
    {
        // cooler state: TEC on, fan off, set point -10.0 C
        String tec = "> 05 11\n< 05 11 01 00 9C FF 00 00 00 00 00 00 00 00 00 00 00\n";
        write(devices, "a.txt", 0x1028, "NIRQuest256 1.01.0", "NQ2T0002", tec, null);
        // Opened by constructor rather than by the factory, and added to opened at once so that
        // detach closes it.
        USBSpectrometer s = new NIRQuest256(0);
        opened.add(s);
        ThermoElectric cooler = (ThermoElectric) s.getFeatureController(ThermoElectricImpl.class);
        assertEquals(Boolean.TRUE, cooler.getTECEnable());
        assertEquals(Boolean.FALSE, cooler.getFanEnable());
    }

    @Test(timeout = 60000)
    public void adc1000usbIsFoundWithItsChannelsAndHalvesThemForRotatorAndDeepWell() throws IOException
    {
        // Twelve-bit ramp for 2048 pixels, sent as interleaved packets of 64 low and then 64 high
        // bytes.
        int[] p = pixels(2048, 7, 3, 0x0FFF);
        // channels 0 and 1 present; channel 1's wavelength coefficients (slots 6 to 9)
        String lines = slot(1, "3") + slot(6, "500") + slot(7, "0.5") + slot(8, "0") + slot(9, "0");
        write(devices, "a.txt", 0x1004, "ADC1000USB 1.00.0", "ADC10001", lines, interleaved(p));
        ADC1000USB s = (ADC1000USB) found(ADC1000USB.class);
        assertEquals("ADC10001", s.getSerialNumber());
        // Eight channels exist; slot 1 holds "3", binary 11, so only channels 0 and 1 are enabled.
        assertEquals(8, s.getNumberOfChannels());
        assertEquals(2, s.getNumberOfEnabledChannels());
        SpectrometerChannel channel = s.getChannels()[1];
        // Coefficients 500, 0.5, 0, 0 at pixel 10 give 500 + 0.5 * 10 = 505.
        assertEquals(505.0, channel.getWavelength(10), 1e-9);
        assertPixels(p, channel.getSpectrum());
        // rotator mode: the two enabled channels share one readout, every second pixel each
        MultiChannelImpl multiChannel = (MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class);
        multiChannel.setRotatorEnabled(true);
        // With two channels sharing one readout, the channel is left with half of the 2048 pixels.
        assertEquals(1024, channel.getNumberOfPixels());
        // Its pixel 10 is sensor pixel 20: 500 + 0.5 * 20 = 510.
        assertEquals(510.0, channel.getWavelength(10), 1e-9);
        // deep well: half the pixels, each at twice the sensor index
        multiChannel.setRotatorEnabled(false);
        // Rotator mode is turned off first, so only the deep-well halving applies here.
        s.setDeepWell(true);
        assertEquals(1024, channel.getAllWavelengths().length);
        assertEquals(510.0, channel.getWavelength(10), 1e-9);
    }

    @Test(timeout = 60000)
    public void adc1000usbOpenedByIndexGivesTheIndicesOfItsPresentChannels() throws IOException
    {
        // channels 0 and 2 present
        write(devices, "a.txt", 0x1004, "ADC1000USB 1.00.0", "ADC10001", slot(1, "5"), null);
        ADC1000USB s = new ADC1000USB(0);
        opened.add(s);
        MultiChannelImpl multiChannel = (MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class);
        // Slot 1 holds "5", binary 101, so the indices are those of the present channels, not 0 to
        // n-1.
        assertArrayEquals(new int[] { 0, 2 }, multiChannel.getChannelIndices());
    }

    @Test(timeout = 60000)
    public void adc1000usbReadsItsDacCountsHighByteFirstAndKeepsTheFirstReading() throws IOException
    {
        // the first DAC probe (51 00) finds no 0xF0 marker, the DAC flag in slot 43 is set, and
        // channel 0 reads 0x0ABC
        String lines = slot(1, "1") + "> 51 00\n< 51 0A BC\n> 05 2B\n< 05 2B 01" + hex(new byte[14]) + "\n";
        write(devices, "a.txt", 0x1004, "ADC1000USB 1.10.0", "ADC10001", lines, null);
        ADC1000USB s = (ADC1000USB) found(ADC1000USB.class);
        AnalogOut dac = (AnalogOut) s.getFeatureController(AnalogOutImpl.class);
        // channel 1 is no DAC pin: the reading taken when the DAC was set up is returned
        assertEquals(Integer.valueOf(0xABC), dac.getDACCounts(1));
        // Reply bytes 0A BC read high byte first give 0x0ABC; low byte first they would give
        // 0xBC0A.
        assertEquals(Integer.valueOf(0xABC), dac.getDACCounts(0));
    }

    @Test(timeout = 60000)
    public void fpgaContinuousStrobeReadsBackLongDelaysAndRefusesThoseAboveItsMaximum() throws IOException
    {
        write(devices, "a.txt", 0x1022, "USB4000 1.01.0", "USB4C0001", "", null);
        USB4000 s = new USB4000(0);
        opened.add(s);
        ContinuousStrobe strobe = (ContinuousStrobe) s.getFeatureController(ContinuousStrobeImpl.class);
        // Fifty million is a long delay that the test expects to read back unchanged.
        strobe.setContinuousStrobeDelay(50000000);
        assertEquals(Integer.valueOf(50000000), strobe.getContinuousStrobeDelay());
        try {
            // One thousand over the maximum must throw IllegalArgumentException.
            strobe.setContinuousStrobeDelay(strobe.getContinuousStrobeDelayMaximum() + 1000);
            fail("a delay above the maximum");
        } catch (IllegalArgumentException e) {
            // The refused value must leave the earlier delay in place.
            assertEquals(Integer.valueOf(50000000), strobe.getContinuousStrobeDelay());
        }
    }

    @Test(timeout = 60000)
    public void adc1000usbCountsItsChannelsAfterOneIsMarkedPresentOrRemoved() throws IOException
    {
        // channels 0 and 2 present
        write(devices, "a.txt", 0x1004, "ADC1000USB 1.00.0", "ADC10001", slot(1, "5"), null);
        ADC1000USB s = new ADC1000USB(0);
        opened.add(s);
        MultiChannelImpl multiChannel = (MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class);
        // Marking channel 1 enabled brings it into the indices between 0 and 2.
        multiChannel.setChannelStatus(1, true);
        assertArrayEquals(new int[] { 0, 1, 2 }, multiChannel.getChannelIndices());
        multiChannel.setChannelStatus(1, false);
        // Channel 2 marked absent and channel 1 disabled leave only channel 0 to be counted.
        multiChannel.setChannelPresent(2, false);
        assertEquals(1, multiChannel.getNumberOfEnabledChannels());
        assertArrayEquals(new int[] { 0 }, multiChannel.getChannelIndices());
    }

    @Test(timeout = 60000)
    public void adc1000usbReportsTheDeepWellSettingItWasGiven() throws IOException
    {
        // Slot 1 "1" makes channel 0 the only channel present.
        write(devices, "a.txt", 0x1004, "ADC1000USB 1.00.0", "ADC10001", slot(1, "1"), null);
        ADC1000USB s = new ADC1000USB(0);
        opened.add(s);
        MultiChannelImpl multiChannel = (MultiChannelImpl) s.getFeatureController(MultiChannelImpl.class);
        assertFalse(multiChannel.isDeepWell());
        // Deep well is expected to read back exactly as it was set.
        multiChannel.setDeepWellStatus(true);
        assertTrue(multiChannel.isDeepWell());
    }

    @Test(timeout = 60000)
    public void aThreadedSpectralProcessorHandsOnPolledSpectraInTheTriggerModeItSet() throws Exception
    {
        // Sixteen-bit ramp from 100 in steps of 7, sent with no bits XORed.
        int[] p = pixels(3648, 100, 7, 0xFFFF);
        write(devices, "a.txt", 0x1022, "USB4000 1.01.0", "USB4C0001", "", littleEndian(p, 0, 3840));
        Spectrometer s = found(USB4000.class);
        SpectrometerChannel channel = s.getChannels()[0];
        // The second argument asks for a threaded processor, which hands spectra to listeners from
        // its own thread.
        SpectralProcessor processor = new SpectralProcessor(channel, true);
        BlockingQueue<Spectrum> spectra = new LinkedBlockingQueue<Spectrum>();
        // Each spectrum goes into a blocking queue, so take() below waits for the first one; the
        // 60-second timeout bounds that wait.
        processor.addSpectrumListener(spectra::add);
        // The interval is set before polling starts, so the first poll already uses it.
        channel.setPollingInterval(100);
        channel.setPolling(true);
        try {
            assertPixels(p, spectra.take());
            // Polling must leave the trigger mode at 0.
            assertEquals(Integer.valueOf(0), ((HardwareTrigger) s).getExternalTriggerMode());
        } finally {
            // Polling is stopped and then the processor, so that no thread is still reading when
            // detach closes the device.
            channel.setPolling(false);
            processor.stop();
        }
    }

    @Test(timeout = 60000)
    public void plugInsAnnouncedByTheSpectrometerAnswerThroughTheirFeatures() throws IOException
    {
        // Each pair is answered only to the exact request, so a passing assert shows which command
        // the plug-in sent.
        String lines = "> 0C\n< 02 03 00 00 00 00 00\n"            // plug-ins 2 (LS-450) and 3 (ISS-UV)
            + "> 23 01\n< 23 01 30 2E 35" + hex(new byte[12]) + "\n"  // LS-450 info 1: "0.5"
            + "> 23 02\n< 23 02 2D 31 30" + hex(new byte[12]) + "\n"  // LS-450 info 2: "-10"
            + "> 23\n< 23" + hex(new byte[16]) + "\n"                 // other LS-450 info: empty
            + "> 20\n< 64 00 00 00\n"                                 // probe reading 100
            + "> 42 00\n< 11 22 33 44\n"                              // lamp POT values
            + "> 60 52 02\n< 08 52 02 AA BB\n";                       // I2C read of 0x52
        write(devices, "a.txt", 0x1022, "USB4000 1.01.0", "USB4F0001", lines, null);
        USB4000 spectrometer = new USB4000(0);
        opened.add(spectrometer);

        SpectrometerPlugIn[] plugIns = spectrometer.getPlugIns();
        // Two plug-ins, in the order the 0C reply lists them.
        assertEquals(2, plugIns.length);
        USB_LS450 ls450 = (USB_LS450) plugIns[0];
        assertEquals("0.5", ls450.getLS450Info(1));
        // Info 2 as offset plus info 1 times the probe reading: -10 + 100 * 0.5 = 40.
        assertEquals(-10 + 100 * 0.5, ls450.getExternalTemperatureCelsius(), 1e-9);
        assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0x44 }, ((USB_ISS_UV) plugIns[1]).getPOTValues());

        I2CBus i2c = (I2CBus) spectrometer.getFeatureController(I2CBusImpl.class);
        // The two data bytes after the echoed header 08 52 02 of the reply.
        assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB }, i2c.getI2CBytes((byte) 0x52, (byte) 2));
    }

    @Test(timeout = 60000)
    public void uvVisLampPlugInReportsALampOnWhileItsPowerPotIsUp() throws IOException
    {
        // plug-in 3 (ISS-UV) alone; lamp POT values: vis 32, UV 16, vis power 63 (on), power of both 0 (off)
        String lines = "> 0C\n< 03 00 00 00 00 00 00\n> 42 00\n< 20 10 3F 00\n";
        write(devices, "a.txt", 0x1022, "USB4000 1.01.0", "USB4F0002", lines, null);
        USB4000 spectrometer = new USB4000(0);
        opened.add(spectrometer);
        // The only plug-in announced, so it is at index 0.
        USB_ISS_UV lamp = (USB_ISS_UV) spectrometer.getPlugIns()[0];
        assertTrue(lamp.isVisLampOn());
        // The vis power POT is up but the power of both is 0, so the lamp as a whole reads as off.
        assertFalse(lamp.isLampOn());
    }

    @Test(timeout = 60000)
    public void jazLampReportsItsVisLampFromTheSpectrometer() throws IOException
    {
        // Copied as is, since this device needs no generated lines.
        Files.copy(Paths.get("src/test/resources/devices/jaz.txt"), devices.resolve("jaz.txt"));
        JazUSB jaz = new JazUSB(0);
        opened.add(jaz);
        // built as JazUSB builds its lamp module, which has no endpoints of its own
        UV_VIS_LightSource lamp = new UV_VIS_LightSourceImpl_JAZ(jaz.usb, jaz);
        assertTrue(lamp.isVisLampOn());
        // Intensity 0 must turn the vis lamp off.
        lamp.setVisLampIntensity((short) 0);
        assertFalse(lamp.isVisLampOn());
    }

    /**
     * Opens the model on a device of its own whose pixels are 0 but pixel 10, which holds value
     * once the model decodes it (the device sends the words XORed with xor).
     * @return the spectrum read
     */
    private Spectrum spectrumOf(Class model, int product, String lines, int words, int value, int xor, boolean packets)
        throws Exception
    {
        // Serial and file name use opened.size(), which is back to the same value after each call;
        // deleting the file at the end keeps only one device in the folder at a time.
        String name = "d" + opened.size() + ".txt";
        int[] p = new int[words];
        // Every word holds xor, so once the model XORs it back each pixel decodes to 0.
        Arrays.fill(p, xor);
        // E.g. HR4000: 0x3FFF ^ 0x2000 = 0x1FFF is sent and decoded back to 0x3FFF.
        p[10] = value ^ xor;
        // The XOR is already applied to p, so littleEndian gets 0; interleaved flips nothing.
        write(devices, name, product, "X 3.01.0", "S" + opened.size(), lines,
            packets ? interleaved(p) : littleEndian(p, 0, words));
        // Each model passed must have a public constructor taking a device index.
        Spectrometer s = (Spectrometer) model.getConstructor(int.class).newInstance(0);
        opened.add(s);
        Spectrum spectrum = s.getChannels()[0].getSpectrum();
        s.closeSpectrometer();
        // Taken out after closing so that detach does not close it a second time.
        opened.remove(s);
        new java.io.File(devices.toFile(), name).delete();
        return spectrum;
    }

    @Test(timeout = 60000)
    public void aSpectrumIsSaturatedWhenADecodedPixelReachesTheModelsLimit() throws Exception
    {
        // USB2000: 12-bit pixels; the high nibble of the word isn't part of the value
        Spectrum s = spectrumOf(USB2000.class, 0x1002, "", 2048, 0xF123, 0, true);
        assertEquals(0x123, s.getSpectrum()[10], 0.0);
        assertFalse(s.isSaturated());
        // 0x0FFF is 12-bit full scale and must count as saturated.
        assertTrue(spectrumOf(USB2000.class, 0x1002, "", 2048, 0x0FFF, 0, true).isSaturated());
        // HR4000: full scale 16383 after bit 13 is inverted
        assertFalse(spectrumOf(HR4000.class, 0x1012, "", 3840, 0x3FFE, 0x2000, false).isSaturated());
        assertTrue(spectrumOf(HR4000.class, 0x1012, "", 3840, 0x3FFF, 0x2000, false).isSaturated());
        // Maya: the saturation threshold in slot 17 (0xC000), below the converter's full scale
        String threshold = "> 05 11\n< 05 11 00 C0 00 00 00 00 00 00 00 00 00 00 00 00 00\n";
        assertFalse(spectrumOf(MayaPro2000.class, 0x102A, threshold, 2304, 0xBFFF, 0, false).isSaturated());
        // Reply bytes 00 C0, low byte first, give the threshold 0xC000; the pixel at 0xBFFF stays
        // below it.
        assertTrue(spectrumOf(MayaPro2000.class, 0x102A, threshold, 2304, 0xC000, 0, false).isSaturated());
        // NIRQuest: the saturation intensity kept with the cooler state (slot 17, bytes 6-9: 40000)
        String intensity = "> 05 11\n< 05 11 00 00 00 00 40 9C 00 00 00 00 00 00 00 00 00\n";
        assertFalse(spectrumOf(NIRQuest256.class, 0x1028, intensity, 256, 39999, 0x8000, false).isSaturated());
        // Bytes 40 9C, low byte first, give 0x9C40 = 40000; the pixel is saturated at that value
        // and not at 39999.
        assertTrue(spectrumOf(NIRQuest256.class, 0x1028, intensity, 256, 40000, 0x8000, false).isSaturated());
    }

    @Test(timeout = 60000)
    public void integrationTimeIsHeldToTheLimitsCutToTheIncrementAndSentInTheModelsUnits() throws Exception
    {
        // the device answers each integration time request (02, four bytes low first) with a marker;
        // a USB2000 takes 3 ms to 65535 ms in 1 ms steps, sent in ms
        String markers = "> 02 03 00 00 00\n< 01\n> 02 7B 00 00 00\n< 02\n> 02 FF FF 00 00\n< 03\n";
        // Any integration time request with another value gets no reply, so the marker read back
        // pins the bytes sent.
        write(devices, "a.txt", 0x1002, "X 1.00.0", "S", markers, null);
        USBSpectrometer s = new USB2000(0);
        opened.add(s);
        // Each case: requested us, expected actual us, marker. 10 us is raised to 3 ms = 3000;
        // 123456 us is cut to 123 ms = 123000, sent as 7B; 99999999 us is held to 65535 ms =
        // 65535000, sent as FF FF.
        int[][] cases = { { 10, 3000, 1 }, { 123456, 123000, 2 }, { 99999999, 65535000, 3 } };
        byte[] marker = new byte[1];
        for (int[] c : cases) {
            s.setIntegrationTime(c[0]);
            assertEquals(c[1], s.getActualIntegrationTime());
            // One byte from the low-speed endpoint is the marker of the request that just went
            // out.
            s.usb.bulkIn(s.lowSpeedInEndPoint, marker, 1);
            assertEquals("device got " + c[1] + " us", c[2], marker[0]);
        }
    }
}
