/*
 * Each test opens an MMSRaman on device 0 with the uniusb.devices property pointing at the folder
 * of the mmsraman.txt script, then checks how temperature, laser, shutter, firmware, calibration,
 * exposure and error replies are decoded. The property is set before the constructor and cleared
 * after close. It is process-wide, so every test starts from the same folder. One test writes an
 * edited copy of the script into a temporary folder so that a single reply changes.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.StatusImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MMS Raman features as the MMSRaman driver installs them, on the stand-in MMS Raman of
 * src/test/resources/mmsraman.
 */
public class MMSRamanFeaturesTest {

    private MMSRaman raman;

    @Before
    public void open() throws Exception {
        // The property takes the folder, not the file; getParent strips mmsraman.txt from the
        // path.
        System.setProperty("uniusb.devices",
            new File(getClass().getResource("/mmsraman/mmsraman.txt").toURI()).getParent());
        raman = new MMSRaman(0);
    }

    @After
    public void close() throws IOException {
        raman.close();
        // This also undoes the temporary-folder value set by the error-query test, which does not
        // clear it itself.
        System.clearProperty("uniusb.devices");
    }

    @Test
    public void ccdTemperatureLaserAndShutterDecodeTheReplies() throws IOException {
        raman.getCCDTemperatureInfo();
        assertTrue(raman.isTemperatureRegulation());
        assertEquals(-20.0f, raman.getCCDSetpoint(), 0);
        assertEquals(-19.5f, raman.getThermistor(), 0);
        assertTrue(raman.isTempLock());
        assertFalse(raman.isThermFault());
        assertEquals(-40, raman.getMinimumCCDSetpoint());
        // Writing back the same regulation and setpoint only has to finish without an exception.
        raman.setCCDTemperatureInfo(true, -20.0f);

        Laser laser = raman.getLaser(raman.getDefaultLaser());
        assertEquals(785.0f, laser.getLaserWavelength(), 0);
        assertTrue(laser.isSafetyKeyOn() && laser.isLaserPresent() && laser.isLaserPowered());
        assertFalse(laser.isLaserFault() || laser.isRemoteEnabled());
        // The laser wavelength and interlock are seen again through channel 0, not only through
        // the Laser object.
        assertEquals(785.0, raman.getChannels()[0].getLaserWavelength(), 0);
        assertTrue(raman.getChannels()[0].isInterlock());

        raman.openShutter();
        // After openShutter, the state reads 1; after closeShutter, isShutterOpen turns false.
        assertEquals(1, raman.getShutterState());
        raman.closeShutter();
        assertFalse(raman.isShutterOpen());
    }

    @Test
    public void firmwareVersionsDecideTheFeaturesAndTheCalibrationSchema() throws IOException {
        // Each version part ends with a space before the line break, and the last part has
        // neither.
        assertEquals("DSP: 3.0.3.0 \nFPGA: 1.2.0.0 \nUSB: 2.1.0.0", raman.getFirmwareVersion());
        // firmware 3030 and later: status feature offered, calibration read with schema 2
        List<Class<?>> features = new ArrayList<Class<?>>();
        for (GUIProvider p : raman.getGUIFeatures())
            features.add(p.getClass());
        // Seven GUI features are expected in all, and StatusImpl must be among them.
        assertEquals(7, features.size());
        assertTrue(features.contains(StatusImpl.class));
        assertEquals("Cal1", raman.getCalibration().getName());
        raman.readCalibrationFromSpectrometer();
        // The calibration held after open is named Cal1, and only the explicit read replaces it
        // with Cal2.
        assertEquals("Cal2", raman.getCalibration().getName());
        assertEquals(2, raman.getNumberOfDarkCCDPixels());
        // Setting the master clock only has to finish without an exception.
        raman.setMasterClock(300);
    }

    @Test
    public void openKeepsTheCcdSetpointTheDeviceRegulatesTo() {
        assertEquals(-20.0f, raman.getCCDSetpoint(), 0);
    }

    @Test
    public void calibrationShiftsAreReadAsUnsignedLittleEndianWords() throws IOException {
        raman.readCalibrationFromSpectrometer();
        // 384 (0x180) and 255 (0xFF) have a low byte of 0x80 or more, so reading bytes as signed
        // would give other values.
        assertArrayEquals(new int[] {256, 384, 255}, raman.getCalibration().getShifts());
    }

    @Test
    public void firmwareUpdateFromAFileShorterThanItsSizeFails() throws IOException {
        File file = File.createTempFile("dsp", ".bin");
        file.deleteOnExit();
        // The file holds 4 bytes while the update below claims 100, and the error message must
        // name the file.
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        try {
            raman.updateDSP(file, 100);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(file.getName()));
        }
    }

    @Test
    public void lightExposureReusesTheDarkOneOfTheSameTimeAndLeavesItsImage() throws IOException {
        final List<SpectrometerExposure> heard = new ArrayList<SpectrometerExposure>();
        raman.addExposureListener(e -> heard.add(e));
        raman.getDarkExposure();
        raman.getLightExposure();
        assertEquals(2, heard.size());
        // The dark and light exposures must be separate objects. Pixel [0][1] stays 100 in the
        // dark image while the light one reads 150, so the light scan does not overwrite the dark
        // image.
        assertNotSame(heard.get(0), heard.get(1));
        assertEquals(100, heard.get(0).getImageData()[0][1]);
        assertEquals(150, heard.get(1).getImageData()[0][1]);
    }

    @Test
    public void wavelengthCalibrationIsTheChannelsCoefficients() {
        assertArrayEquals(new double[] {785.0, 1.5, 0.002, 0}, raman.getWavelengths(0), 1e-12);
        raman.setWavelengths(new double[] {700.0, 2.0, 0, 0}, 0);
        // The new coefficients give 700 + 2.0 * 2 = 704 at pixel 2.
        assertEquals(704.0, raman.getChannels()[0].getWavelength(2), 1e-9);
    }

    @Test
    public void failedCommandReportsTheDecodedLastError() {
        try {
            raman.getModelNumber();
            fail();
        } catch (IOException e) {
            // The message must carry both the decoded error type and the error code.
            assertTrue(e.getMessage(), e.getMessage().contains("type 4: ")
                && e.getMessage().contains("code 14: "));
        }
    }

    @Test
    public void failedCommandWhoseErrorQueryFailsTooReportsAnIOException() throws Exception {
        // the same device, but the last-error query (0x11) answers with status 0 as well
        File device = new File(getClass().getResource("/mmsraman/mmsraman.txt").toURI());
        File folder = Files.createTempDirectory("mmsraman").toFile();
        folder.deleteOnExit();
        File copy = new File(folder, "mmsraman.txt");
        copy.deleteOnExit();
        String text = new String(Files.readAllBytes(device.toPath()), "US-ASCII");
        // Only the last-error reply changes; the rest of the script is copied unchanged as
        // US-ASCII.
        Files.write(copy.toPath(), text.replace("< 11 40 00 00 00 01 01 0E 00 04 00", "< 11 40 00 00 00 01 00")
            .getBytes("US-ASCII"));
        System.setProperty("uniusb.devices", folder.getPath());
        MMSRaman failing = new MMSRaman(0);
        try {
            failing.getModelNumber();
            fail();
        } catch (IOException e) {
            // The message comes from the read itself, not from a decoded device error.
            assertEquals("Read returned failure/error", e.getMessage());
        } finally {
            // This closes the second device even when the assertion fails; the one from setup is
            // closed in teardown.
            failing.close();
        }
    }

    @Test
    public void darkExposureImageReachesTheListeners() throws IOException {
        final SpectrometerExposure[] heard = new SpectrometerExposure[1];
        raman.addExposureListener(e -> heard[0] = e);
        raman.getDarkExposure();
        int[][] image = heard[0].getImageData();
        // The image has 4 rows of 16 pixels, indexed 0 to 15.
        assertEquals(4, image.length);
        assertArrayEquals(new int[] {100, 100, 100}, new int[] {image[0][0], image[0][7], image[0][15]});
        assertEquals(103, image[3][15]);
        assertEquals(16, heard[0].getBitsPerPixel());
        // The exposure reports 16 bits per pixel and is no longer in progress once the call
        // returns.
        assertFalse(raman.isExposureInProgress());
    }
}
