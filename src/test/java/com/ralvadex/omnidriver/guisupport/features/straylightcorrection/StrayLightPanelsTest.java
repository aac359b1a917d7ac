/*
 * Checks the values StrayLightCorrectionPanel hands back to a StrayLightCorrection when it saves
 * or applies. The Feature double builds one Coefficients per given constant, returns that same
 * array from both read methods, and records the constants it receives on write and on set as plain
 * double arrays the tests compare exactly.
 */
package com.ralvadex.omnidriver.guisupport.features.straylightcorrection;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.spectrometer.Coefficients;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * The stray light panel sends the constants it shows: each channel's own field, and the stored
 * value in full.
 */
public class StrayLightPanelsTest {

    /** A feature that holds the given constants and keeps what the panel hands it. */
    private static class Feature implements StrayLightCorrection {
        /**
         * The same array is returned by both read methods and changed in place by setStrayLight,
         * so every edit shows in later reads.
         */
        final Coefficients[] held;
        /**
         * Stays null until the panel calls the write method, and then holds one constant per
         * channel in channel order.
         */
        double[] written;
        /**
         * Stays null until the panel calls setStrayLightCorrectionCoefficient.
         */
        double[] set;

        Feature(double... constants) {
            held = new Coefficients[constants.length];
            for (int i = 0; i < constants.length; i++) {
                held[i] = new Coefficients();
                held[i].setStrayLight(constants[i], 0.0);
            }
        }

        /**
         * Copies out the first stray light value of each Coefficients, so the test compares
         * numbers instead of the objects the panel passed.
         */
        private static double[] constants(Coefficients[] c) {
            double[] d = new double[c.length];
            for (int i = 0; i < c.length; i++) {
                d[i] = c[i].getStrayLight();
            }
            return d;
        }

        public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() { return held; }
        public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c) { written = constants(c); }
        public void setStrayLightCorrectionCoefficient(Coefficients[] c) { set = constants(c); }
        public Coefficients[] getStrayLightCorrectionCoefficient() { return held; }
        public double getStrayLight(int channel) { return held[channel].getStrayLight(); }
        public void setStrayLight(double sl, int channel) { held[channel].setStrayLight(sl); }
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    @Test
    public void saveWritesEachChannelsEditedConstant() throws Exception {
        assumeDisplay();
        Feature feature = new Feature(1.5, 2.5);
        StrayLightCorrectionPanel panel = onEdt(() -> new StrayLightCorrectionPanel(feature));
        for (JTextField f : all(panel, JTextField.class)) {
            // Only the field showing "2.5" (channel 1's constant) is edited; channel 0's "1.5"
            // field is left alone.
            if ("2.5".equals(f.getText())) {
                onEdt(() -> { f.setText("3.5"); return null; });
            }
        }
        click(panel, "Save to Spectrometer");
        // A delta of 0 requires exact values, with channel 0 unchanged at 1.5 and channel 1 at
        // 3.5.
        assertArrayEquals(new double[] {1.5, 3.5}, feature.written, 0);
    }

    @Test
    public void applyWithoutEditKeepsTheStoredConstant() throws Exception {
        assumeDisplay();
        Feature feature = new Feature(2.345);
        StrayLightCorrectionPanel panel = onEdt(() -> new StrayLightCorrectionPanel(feature));
        // Apply is pressed without editing any field.
        click(panel, "Apply");
        // The exact stored 2.345 must come back, so the panel must not send a shortened or
        // reformatted display value.
        assertEquals(2.345, feature.set[0], 0);
    }
}
