package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.features.autonulling.AutonullingImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.plugin.USB_ISS_UV;
import com.ralvadex.omnidriver.plugin.USB_LS450;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import static com.ralvadex.omnidriver.spectrometer.ModelDevices.*;
import static org.junit.Assert.*;

/**
 * The feature classes of the FPGA models on stand-in devices: the plug-ins a spectrometer's
 * plug-in commands announce and the features they hand on, the I2C bus, and the autonulling
 * configuration read from the EEPROM.
 */
public class PlugInFeaturesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private USB4000 spectrometer;

    @Before
    public void attach()
    {
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void detach() throws IOException
    {
        if (null != spectrometer)
            spectrometer.closeSpectrometer();
        System.clearProperty("uniusb.devices");
    }

    @Test(timeout = 60000)
    public void plugInsAnnouncedByTheSpectrometerAnswerThroughTheirFeatures() throws IOException
    {
        String lines = "> 0C\n< 02 03 00 00 00 00 00\n"            // plug-ins 2 (LS-450) and 3 (ISS-UV)
            + "> 23 01\n< 23 01 30 2E 35" + hex(new byte[12]) + "\n"  // LS-450 info 1: "0.5"
            + "> 23 02\n< 23 02 2D 31 30" + hex(new byte[12]) + "\n"  // LS-450 info 2: "-10"
            + "> 23\n< 23" + hex(new byte[16]) + "\n"                 // other LS-450 info: empty
            + "> 20\n< 64 00 00 00\n"                                 // probe reading 100
            + "> 42 00\n< 11 22 33 44\n"                              // lamp POT values
            + "> 60 52 02\n< 08 52 02 AA BB\n";                       // I2C read of 0x52
        write(folder.getRoot().toPath(), "a.txt", 0x1022, "USB4000 1.01.0", "USB4F0001", lines, null);
        spectrometer = new USB4000(0);

        SpectrometerPlugIn[] plugIns = spectrometer.getPlugIns();
        assertEquals(2, plugIns.length);
        USB_LS450 ls450 = (USB_LS450) plugIns[0];
        assertEquals("0.5", ls450.getLS450Info(1));
        assertEquals(-10 + 100 * 0.5, ls450.getExternalTemperatureCelsius(), 1e-9);
        assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0x44 }, ((USB_ISS_UV) plugIns[1]).getPOTValues());

        I2CBus i2c = (I2CBus) spectrometer.getFeatureController(I2CBusImpl.class);
        assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB }, i2c.getI2CBytes((byte) 0x52, (byte) 2));
    }

    @Test(timeout = 60000)
    public void autonullingConfigurationHoldsTheSaturationValueOfTheEEPROM() throws IOException
    {
        // slot 17: enabled, no temperature compensation, dark 0x0100, saturation 0xEA60 (60000)
        String lines = "> 05 11\n< 05 11 01 00 00 01 60 EA" + hex(new byte[9]) + "\n";
        write(folder.getRoot().toPath(), "a.txt", 0x2000, "Jaz 1.00.0", "JAZ0001", lines, null);
        USBImpl usb = new USBImpl(false);
        usb.openDevice(0x2457, 0x2000, 0);
        try {
            assertEquals(60000.0, new AutonullingImpl(usb).readAutonullingConfigurationFromSpectrometer()
                .getSaturationValue(), 0.0);
        } finally {
            usb.closeDevice();
        }
    }
}
