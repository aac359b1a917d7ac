/*
 * Exercises exposure image display for the MMS Raman device described by the test resource. The
 * first test opens the spectrometer screen and the features window, then feeds the control panel
 * an exposure whose left half is 0 and right half 100. It checks that text export becomes enabled
 * and that auto equalize maps the two levels to half and full scale. The second test equalizes a
 * four-sample buffer directly through AdvancedImagePanel and reads the result from the
 * AdvancedExposureImagePanel it is attached to.
 */
package com.ralvadex.omnidriver.guisupport.features.exposureimage;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The exposure image panel of the stand-in MMS Raman (test resource mmsraman/mmsraman.txt), a
 * sensor without 1D mode, and its advanced image view.
 */
public class ExposureImagePanelsTest {

    @Before
    public void setUp() throws Exception {
        assumeDisplay();
        // tearDown clears the uniusb.devices system property afterwards, so later tests do not see
        // this device.
        useDevices("/mmsraman/mmsraman.txt");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("uniusb.devices");
        disposeAll();
    }

    /** An exposure whose left half of pixels reads 0 and right half 100. */
    private static SpectrometerExposure halfDark(Spectrometer s, int width, int height) {
        // Rows come first, so the layout is data[y][x]. For width 4, columns 2 and 3 get 100 and
        // columns 0 and 1 stay 0.
        int[][] data = new int[height][width];
        for (int[] row : data) {
            for (int j = width / 2; j < width; j++) {
                row[j] = 100;
            }
        }
        SpectrometerExposure exposure = new SpectrometerExposure(s);
        // 16 bits per pixel gives the full scale of 65535 that the assertions below use.
        exposure.setBitsPerPixel(16);
        exposure.setImageData(data);
        return exposure;
    }

    @Test
    public void anExposureEnablesTextExportAndEqualizingSpreadsItsLevelsToFullScale() throws Exception {
        // Takes the first spectrometer found; the finally block closes it even when an assertion
        // fails.
        Spectrometer raman = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(raman));
            click(gui, "Spectrometer Features");
            ExposureImageControlPanel panel = showing(ExposureImageControlPanel.class);
            // ccdWidth and ccdHeight size the exposure to the sensor, so every pixel of the frame
            // is set.
            onEdt(() -> { panel.newSpectrometerExposure(halfDark(raman, panel.ccdWidth, panel.ccdHeight)); return null; });
            assertTrue(button(panel, "Save Raw Data as Text").isEnabled());

            click(panel, "Auto equalize");
            // half the pixels at or below 0, all of them at or below 100
            int[] levels = onEdt(() -> new int[] {panel.processedImage.getRaster().getSample(0, 0, 0),
                    panel.processedImage.getRaster().getSample(panel.ccdWidth - 1, 0, 0)});
            // At level 0 half the pixels are counted, giving 65535/2 = 32767 in integer division.
            // At 100 all are counted, giving 65535. So pixel (0, 0) gets 32767 and the last column
            // gets 65535.
            assertArrayEquals(new int[] {65535 / 2, 65535}, levels);
        } finally {
            raman.close();
        }
    }

    @Test
    public void equalizingASmallFrameShowsItsLevelsFromZeroToFullScale() throws Exception {
        AdvancedImagePanel view = onEdt(AdvancedImagePanel::new);
        AdvancedExposureImagePanel image = onEdt(() -> new AdvancedExposureImagePanel(null));
        // The image panel is attached and auto equalize switched on before the buffer arrives, so
        // setImageBuffer equalizes the data and hands the result to that panel.
        onEdt(() -> {
            view.setAdvancedExposureImagePanel(image);
            view.setAutoEqualize(true);
            // Four samples: half at 0 and half at 100.
            view.setImageBuffer(new short[] {0, 0, 100, 100});
            return null;
        });
        // 0 maps to 65535*2/4 = 32767 and 100 to 65535, then the smallest is taken off
        assertArrayEquals(new int[] {0, 0, 32768, 32768}, image.getImageBuffer());
    }
}
