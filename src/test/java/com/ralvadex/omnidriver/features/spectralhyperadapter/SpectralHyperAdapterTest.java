package com.ralvadex.omnidriver.features.spectralhyperadapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;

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
}
