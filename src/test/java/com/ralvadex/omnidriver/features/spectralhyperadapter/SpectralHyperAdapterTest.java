package com.ralvadex.omnidriver.features.spectralhyperadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.omnidriver.spectrometer.sha.SHAChannel;
import com.ralvadex.omnidriver.spectrometer.sha.SHACoefficients;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spectral hyper adapter as HR4000 installs it, over its SHA I2C bus (I2CBusImpl_SHA), on
 * the stand-in HR4000 of stubs/devices/hr4000.txt with I2C replies added: device a.txt has an
 * adapter (its EEPROM write answers status 08, done), device b.txt has none (06, bit error).
 */
public class SpectralHyperAdapterTest {

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    @Test
    public void adapterIsPresentOnlyWhenItsEepromAnswersTheWrite() throws Exception {
        Path folder = temporary.getRoot().toPath();
        String hr4000 = new String(Files.readAllBytes(Paths.get("stubs/devices/hr4000.txt")), StandardCharsets.US_ASCII);
        // DAC (I2C 0x98) write, EEPROM read at I2C address 0x54 (87 bytes); the EEPROM address write
        // below decides presence
        String i2c = "> 61 98 02\n< 08\n> 60 54 54\n< 60 54 00 00 11" + " 00".repeat(82) + "\n";
        Files.write(folder.resolve("a.txt"), (hr4000 + i2c + "> 61 54 02 0F FF\n< 08\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(folder.resolve("b.txt"), (hr4000 + i2c + "> 61 54 02 0F FF\n< 06\n").getBytes(StandardCharsets.US_ASCII));
        System.setProperty("uniusb.devices", folder.toString());
        HR4000 with = new HR4000(0), without = new HR4000(1);
        try {
            SHA sha = (SHA) with.getFeatureController(SHAImpl.class);
            assertTrue(sha.isHyperAdapterPresent());
            assertFalse(((SHA) without.getFeatureController(SHAImpl.class)).isHyperAdapterPresent());
        } finally {
            with.close();
            without.close();
            System.clearProperty("uniusb.devices");
        }
    }

    /** The fit of a calibration run becomes the adapter's length coefficients and is saved. */
    @Test
    public void calibrationKeepsAndSavesItsNewFit() throws Exception {
        Path folder = temporary.getRoot().toPath();
        String hr4000 = new String(Files.readAllBytes(Paths.get("stubs/devices/hr4000.txt")), StandardCharsets.US_ASCII);
        // every I2C write done (08), EEPROM read at I2C address 0x54
        String i2c = "> 61\n< 08\n> 60 54 54\n< 60 54 00 00 11" + " 00".repeat(82) + "\n";
        Files.write(folder.resolve("a.txt"), (hr4000 + i2c).getBytes(StandardCharsets.US_ASCII));
        System.setProperty("uniusb.devices", folder.toString());
        HR4000 hr = new HR4000(0);
        try {
            boolean[] saved = {false};
            // dark scans, and a fit of 1, 2 and 3 in place of the one a lamp's lines would give
            SHAChannel channel = new SHAChannel(hr, new Coefficients(), 0) {
                public double[][] getScans(int steps, Spectrum spectrum) { return new double[steps][16]; }
                public double getCalibrationConstants(double[][] raw) {
                    getSHACoefficients().setIntercept(1);
                    getSHACoefficients().setFirst(2);
                    getSHACoefficients().setSecond(3);
                    return 0;
                }
                public void saveSHACoefficients() { saved[0] = true; }
            };
            SHA sha = (SHA) hr.getFeatureController(SHAImpl.class);
            sha.initSHA(channel);
            sha.calibrate();
            SHACoefficients fit = channel.getSHACoefficients();
            assertEquals(1, fit.getLenIntercept(), 0);
            assertEquals(2, fit.getLenFirst(), 0);
            assertEquals(3, fit.getLenSecond(), 0);
            assertTrue(saved[0]);
        } finally {
            hr.close();
            System.clearProperty("uniusb.devices");
        }
    }
}
