/*
 * Copies device scripts from src/test/resources/devices, or altered copies of them, into a
 * temporary folder named by the uniusb.devices property, and checks what SpectrometerFactory
 * builds from them. find copies the named scripts, scans once, keeps everything found so that
 * detach can close it, and returns the first spectrometer of the wanted class. Some tests cut or
 * edit a script to make the device refuse a command or stay silent, then check that the model
 * reports the failure each time and keeps its earlier state. Other tests check decoded pixels,
 * calibration values and feature answers against numbers the scripts produce.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.boardtemperature.BoardTemperature;
import com.ralvadex.omnidriver.features.detectortemperature.DetectorTemperature;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.highgainmode.HighGainModeImpl;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.flamenir.FlameNIR;
import com.ralvadex.omnidriver.spectrometer.flamex.FlameXUSB;
import com.ralvadex.omnidriver.spectrometer.hr2.HR2;
import com.ralvadex.omnidriver.spectrometer.nir.nir256.NIR256;
import com.ralvadex.omnidriver.spectrometer.nirquest.nirquest256.NIRQuest256;
import com.ralvadex.omnidriver.spectrometer.sts.STS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The HR2, NIR256, FlameNIR, FlameX, STS and NIRQuest256 found by SpectrometerFactory on the
 * stand-in devices of src/test/resources/devices, their spectra decoded from the device's bytes and their features
 * answering from its replies; integration time limits and a device that doesn't answer.
 */
public class SpectrometerModelsTest
{
    /**
     * A fresh folder per test, so the scan sees only the scripts this test put there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Spectrometer> found = new ArrayList<Spectrometer>();

    @Before
    public void attach()
    {
        // Must be set before find, since the tests rely on the scan reading this folder.
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void detach() throws IOException
    {
        // Every spectrometer the scan returned is closed, not just the one a test asked for.
        for (Spectrometer s : found)
            s.close();
        System.clearProperty("uniusb.devices");
    }

    /** Attaches the given test devices and returns what the factory finds, by class. */
    private Spectrometer find(Class<?> model, String... devices) throws IOException
    {
        // Scripts a test wrote itself are already in the folder; those listed here are copied in
        // as they are.
        for (String d : devices)
            Files.copy(Paths.get("src/test/resources/devices", d), folder.getRoot().toPath().resolve(d));
        // All results are kept, since some tests take a second model out of found.
        for (Spectrometer s : SpectrometerFactory.getAllSpectrometers())
            found.add(s);
        for (Spectrometer s : found)
            if (model.isInstance(s))
                return s;
        // fail throws, so the return below is never reached; it is there for the compiler.
        fail("no " + model.getSimpleName() + " found");
        return null;
    }

    @Test(timeout = 60000)
    public void obp2ModelDecodesItsSpectrumAndAnswersItsFeaturesFromTheDevice() throws IOException
    {
        HR2 hr2 = (HR2) find(HR2.class, "hr2.txt");
        assertEquals("HR2T0001", hr2.getSerialNumber());
        assertEquals("HR2 1.2.5", hr2.getFirmwareVersion());
        assertEquals(32, hr2.getNumberOfCCDPixels());
        assertEquals(4, hr2.getNumberOfDarkCCDPixels());
        // A ramp of 1000 + 100 * i over all 32 pixels.
        double[] pixels = hr2.getSpectrum(null).getSpectrum();
        assertEquals(32, pixels.length);
        for (int i = 0; i < 32; i++)
            assertEquals(1000 + 100 * i, pixels[i], 0);
        // The four coefficients of channel 0, with intercept 400 and slope 0.5.
        assertArrayEquals(new double[] { 400, 0.5, 0, 0 },
            ((WavelengthCalibrationProvider) hr2).getWavelengths(0), 1e-6);
        assertEquals(25.5, ((BoardTemperature) hr2).getBoardTemperatureCelsius(), 0);
        assertArrayEquals(new int[] { 5, 20 }, ((BadPixelRemoval) hr2).getBadPixels());
        assertEquals(Integer.valueOf(1), ((HardwareTrigger) hr2).getExternalTriggerMode());
        assertEquals("1.2.3", ((AdvancedVersion) hr2).getFPGAFirmwareVersion());
        assertEquals("B", ((AdvancedVersion) hr2).getCpuSubVersion());
        assertEquals(120, ((AutoNull) hr2).getBaseOffsetValue());
    }

    @Test(timeout = 60000)
    public void badPixelListsFollowTheDeviceWhenReadAgainAndAreCutToWhatItsRecordHolds() throws IOException
    {
        // the NIR256 answers the first half of its bad pixel record, count 14 then pixel 10 and
        // 11, with the count
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/devices/nir256.txt")), "US-ASCII");
        // The appended pair answers only a bad-pixel write of count 14 with pixels 10 and 11,
        // replying 0E.
        Files.write(folder.getRoot().toPath().resolve("nir256.txt"),
            (text + "> 06 12 0E 0A 00 0B 00\n< 0E\n").getBytes("US-ASCII"));
        HR2 hr2 = (HR2) find(HR2.class, "hr2.txt");
        BadPixelRemoval bad = (BadPixelRemoval) hr2;
        // a list set here gives way to the device's list when that is read again
        bad.setBadPixels(new int[] { 7 });
        assertArrayEquals(new int[] { 5, 20 }, bad.getBadPixelsFromSpectrometer());
        assertArrayEquals(new int[] { 5, 20 }, bad.getBadPixels());
        // NIR256: the 30-byte record holds 14 pixels, so of 20 the first 14 are sent
        NIR256 nir = null;
        for (Spectrometer s : found)
            if (s instanceof NIR256)
                nir = (NIR256) s;
        int[] twenty = new int[20];
        for (int i = 0; i < twenty.length; i++)
            twenty[i] = 10 + i;
        nir.setBadPixels(twenty);
        // Of the twenty pixels 10 to 29 only the first 14 fit the record, which is the one request
        // the script answers.
        nir.setBadPixelsToSpectrometer();
        byte[] count = new byte[1];
        // A count of 14 is read back only if the write matched the appended request.
        nir.usb.bulkIn(nir.lowSpeedInEndPoint, count, 1);
        assertEquals(14, count[0]);
    }

    @Test(timeout = 60000)
    public void badPixelsOfAnUnbinnedSpectrumAreReplacedByTheMeanOfTheirNeighbours() throws IOException
    {
        // hr2.txt lists pixels 5 and 20 as bad
        HR2 hr2 = (HR2) find(HR2.class, "hr2.txt");
        double[] pixels = new double[32];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 10 * i;
        // Both bad pixels get a value far from their neighbours, so a missed replacement fails
        // plainly.
        pixels[5] = pixels[20] = 9999;
        double[] mended = hr2.removeBadPixels(new Spectrum(pixels, new double[4])).getSpectrum();
        // Pixel 5 becomes (40 + 60) / 2 = 50 and pixel 20 becomes (190 + 210) / 2 = 200.
        assertEquals(50, mended[5], 0);
        assertEquals(200, mended[20], 0);
    }

    @Test(timeout = 60000)
    public void aTriggerModeTheDeviceDoesNotAcknowledgeFailsAgainWhenItIsRetried() throws IOException
    {
        // hr2.txt acknowledges no trigger mode command
        HardwareTrigger hr2 = (HardwareTrigger) find(HR2.class, "hr2.txt");
        // Two attempts, so that an unacknowledged mode is not taken as set on the retry.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                hr2.setExternalTriggerMode(4);
                fail("attempt " + attempt + " was taken as set");
            } catch (IOException expected) {
            }
        }
    }

    @Test(timeout = 60000)
    public void aTriggerModeTheDeviceRefusesIsSentAgainWhenItIsRetried() throws IOException
    {
        // the STS, QEPro, FlameX and HR4 of stubs/devices, each answering its trigger mode
        // command with a NACK
        for (String d : new String[] { "sts.txt", "qepro.txt", "flamexusb.txt", "hr4.txt" }) {
            // The two replace calls change one byte of each trigger-mode reply, so each of the
            // four devices refuses the command.
            String text = new String(Files.readAllBytes(Paths.get("stubs/devices", d)), "US-ASCII");
            Files.write(folder.getRoot().toPath().resolve(d), text
                .replace("< C1 C0 00 00 03 00 00 00 10 01 11 00", "< C1 C0 00 00 09 00 00 00 10 01 11 00")
                .replace("< C1 C0 00 20 03 00 00 00 01 0D 00 00", "< C1 C0 00 20 09 00 00 00 01 0D 00 00")
                .getBytes("US-ASCII"));
        }
        found.addAll(Arrays.asList(SpectrometerFactory.getAllSpectrometers()));
        // Exactly the four edited scripts must open.
        assertEquals(4, found.size());
        for (Spectrometer s : found) {
            HardwareTrigger trigger = (HardwareTrigger) s;
            for (int attempt = 0; attempt < 2; attempt++) {
                try {
                    trigger.setExternalTriggerMode(2);
                    fail(s.getName() + " attempt " + attempt + " was taken as set");
                } catch (IOException expected) {
                }
            }
            // After two refusals the reported mode must still differ from 2.
            assertNotEquals(s.getName(), Integer.valueOf(2), trigger.getExternalTriggerMode());
        }
    }

    @Test(timeout = 60000)
    public void integrationTimeIsHeldToTheLimitsAndCutToTheIncrementBeforeItIsSent() throws IOException
    {
        // the device acknowledges only 10, 123450 and 6000000 us
        HR2 hr2 = (HR2) find(HR2.class, "hr2.txt");
        // 1 us is raised to the minimum of 10 us.
        hr2.setIntegrationTime(1);
        assertEquals(10, hr2.getActualIntegrationTime());
        hr2.setIntegrationTime(123456);
        // 123456 us is cut down to the increment, giving 123450.
        assertEquals(123450, hr2.getActualIntegrationTime());
        hr2.setIntegrationTime(9000000);
        // 9000000 us is held to the maximum of 6000000.
        assertEquals(6000000, hr2.getActualIntegrationTime());
    }

    @Test(timeout = 60000)
    public void spectrumRequestThatTheDeviceDoesNotAnswerTimesOut() throws IOException
    {
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/devices/hr2.txt")), "US-ASCII");
        Path silent = folder.getRoot().toPath().resolve("silent.txt");
        // Everything from the "# spectrum" marker on is cut, so the spectrum request gets no
        // reply.
        Files.write(silent, text.substring(0, text.indexOf("# spectrum")).getBytes("US-ASCII"));
        // No names are copied; silent.txt is the only script in the folder.
        HR2 hr2 = (HR2) find(HR2.class);
        try {
            hr2.getSpectrum(null);
            fail("a spectrum without a reply");
        } catch (IOException e) {
            // The model must report the timeout itself, not only throw.
            assertTrue(hr2.isTimeout());
        }
    }

    @Test(timeout = 60000)
    public void commandsTheDeviceRefusedAreSentAgainWhenRepeated() throws IOException
    {
        // sts.txt without the acknowledgements of integration time (0x110010) and lamp (0x110410)
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/devices/sts.txt")), "US-ASCII");
        // The cut runs from the integration-time request up to the 10 06 request, which takes out
        // both refused pairs named in the comment above.
        String refused = text.substring(text.indexOf("> C1 C0 00 00 04 00 00 00 10 00 11 00"),
            text.indexOf("> C1 C0 00 00 04 00 00 00 10 06 11 00"));
        Files.write(folder.getRoot().toPath().resolve("sts.txt"), text.replace(refused, "").getBytes("US-ASCII"));
        STS sts = (STS) find(STS.class);
        int before = sts.getActualIntegrationTime();
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                sts.setIntegrationTime(123456);
                fail("integration time refused, attempt " + attempt);
            } catch (IOException expected) {
            }
            try {
                sts.setStrobeEnable(true);
                fail("lamp refused, attempt " + attempt);
            } catch (IOException expected) {
            }
        }
        // Two refused settings must leave the integration time where it was.
        assertEquals(before, sts.getActualIntegrationTime());
    }

    @Test(timeout = 60000)
    public void nextGenModelDecodesTheSixteenBitPixelsAfterItsMetadata() throws IOException
    {
        FlameXUSB fx = (FlameXUSB) find(FlameXUSB.class, "flamex.txt");
        assertEquals("FXT0001", fx.getSerialNumber());
        assertEquals("Flame-X-S Processor v105, FPGA v3", fx.getFirmwareVersion());
        double[] pixels = fx.getSpectrum(null).getSpectrum();
        assertEquals(2136, pixels.length);
        // scaled by the maximum ADC count over the autonull saturation level: 65535 / 32768
        assertEquals(3500 * 65535.0 / 32768, pixels[500], 1e-9);
        assertEquals(8, fx.getNumberOfDarkCCDPixels());
        assertArrayEquals(new double[] { 1.0, 1.5, 2.0, 2.5 },
            ((IrradianceCalibrationFactor) fx).getIrradianceCalibrationFactors(), 0);
    }

    @Test(timeout = 60000)
    public void flameNirListsItsHighGainFeatureForTheGUI() throws IOException
    {
        FlameNIR nir = (FlameNIR) find(FlameNIR.class, "flamenir-plugins.txt");
        // The GUI list must hold the same controller object that getFeatureController returns.
        assertTrue(Arrays.asList(nir.getGUIFeatures()).contains(nir.getFeatureController(HighGainModeImpl.class)));
    }

    @Test(timeout = 60000)
    public void stsAndNirQuestReadTheirOwnSpectraAndTemperatures() throws IOException
    {
        // Both scripts are copied; find returns the STS and the NIRQuest256 stays in found.
        STS sts = (STS) find(STS.class, "sts.txt", "nirquest256.txt");
        double[] pixels = sts.getSpectrum(null).getSpectrum();
        assertEquals(1024, pixels.length);
        // 1500 + 1023 % 50 = 1523 at the last pixel.
        assertEquals(1500 + 1023 % 50, pixels[1023], 0);
        assertEquals(31.0, ((DetectorTemperature) sts).getDetectorTemperatureCelsius(), 0);
        assertEquals(27.5, ((BoardTemperature) sts).getBoardTemperatureCelsius(), 0);
        assertEquals(0.5, ((IrradianceCalibrationFactor) sts).getCollectionArea(), 0);
        sts.sendSimulatedTriggerSignal();
        // spectrum type 1 asks for the raw spectrum
        sts.setCurrentSpectrumType(1);
        // The raw spectrum gives 20 + 1023 % 7 = 21 at the last pixel.
        assertEquals(20 + 1023 % 7, sts.getSpectrum(null).getSpectrum()[1023], 0);

        // The last NIRQuest256 in found; assertNotNull catches a scan that missed it.
        NIRQuest256 nq = null;
        for (Spectrometer s : found)
            if (s instanceof NIRQuest256)
                nq = (NIRQuest256) s;
        assertNotNull(nq);
        assertEquals("NQ2T0001", nq.getSerialNumber());
        // Saturation and high-gain default come from the script's replies.
        assertEquals(60000, nq.getSaturationIntensity());
        assertTrue(nq.getHighGainDefault());
        ThermoElectric tec = (ThermoElectric) nq.getFeatureController(
            com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl.class);
        assertEquals(-10.0, tec.getDetectorSetPointCelsius(), 1e-9);
        assertTrue(tec.getTECEnable());
    }
}
