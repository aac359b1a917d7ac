/*
 * Checks that the UV/VIS light source panels keep the lamps' intensity levels and enable states in
 * step with the lamp object. The Lamps double stores each intensity written to it in a short,
 * reports a lamp as on only while its level is above zero, and fixes the range at 0 to 63 in steps
 * of 1. Its POT and power setters do nothing.
 */
package com.ralvadex.omnidriver.guisupport.features.uvvislightsource;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSource;
import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;

import javax.swing.JSpinner;

import org.junit.Test;

/**
 * The UV/VIS light source panels keep their lamps' levels and enable states in step with the lamp.
 */
public class UVVISLightSourcePanelsTest {

    /** A lamp pair that holds the intensities written to it (0..63). */
    static class Lamps implements UV_VIS_LightSource {
        /**
         * These fields are read directly by the tests, so they show the last intensity the panel
         * wrote.
         */
        short uv;
        short vis;

        Lamps(int uv, int vis) {
            this.uv = (short) uv;
            this.vis = (short) vis;
        }

        public void setPowerUpPOTValues() {}
        public void setPOTValue(int pot, int value) {}
        /**
         * The POT bytes come vis first, then uv.
         */
        public byte[] getPOTValues() { return new byte[] {(byte) vis, (byte) uv}; }
        public void setLampOn(boolean lampOn) {}
        /**
         * Whether a lamp is on is derived only from its level, so writing 0 reads back as off.
         */
        public boolean isLampOn() { return uv > 0; }
        public void setVisLampOn(boolean lampOn) {}
        public boolean isVisLampOn() { return vis > 0; }
        public void setVisLampIntensity(short intens) { vis = intens; }
        public short getVisLampIntensity() { return vis; }
        public void setUVLampIntensity(short intens) { uv = intens; }
        public short getUVLampIntensity() { return uv; }
        public int getLampIntensityMinimum() { return 0; }
        public int getLampIntensityMaximum() { return 63; }
        public int getLampIntensityIncrement() { return 1; }
        public void initialize() {}
    }

    @Test
    public void storeWithTheUVLampOffKeepsItsLevelForReenabling() throws Exception {
        assumeDisplay();
        Lamps lamps = new Lamps(30, 40);
        UV_VIS_LightSourcePanel panel = onEdt(() -> new UV_VIS_LightSourcePanel(lamps));
        // Unchecking the UV lamp is expected to write 0, as the next assertion checks.
        click(panel, "Enable UV Lamp:");
        assertEquals(0, lamps.uv);
        // Storing the Vis default happens while UV is off at level 0.
        click(panel, "Store Vis Intensity As Default");
        // Re-enabling UV must restore 30, so the store must not have replaced the remembered UV
        // level with 0.
        click(panel, "Enable UV Lamp:");
        assertEquals(30, lamps.uv);
    }

    @Test
    public void lampReportedOffAtStartHasItsSpinnerDisabled() throws Exception {
        assumeDisplay();
        // Both panel variants are built with the UV lamp at 0, which reads as off.
        FeaturePanel[] panels = onEdt(() -> new FeaturePanel[] {
            new UV_VIS_LightSourcePanel(new Lamps(0, 40)),
            new UV_VIS_LightSourcePanel_JAZ(new Lamps(0, 40)) });
        for (FeaturePanel panel : panels) {
            for (JSpinner spinner : all(panel, JSpinner.class)) {
                // Only spinners showing 0 are checked; the Vis spinner at 40 may stay enabled.
                if (((Number) spinner.getValue()).intValue() == 0) {
                    // The simple class name is the failure message, so it tells which of the two
                    // panels failed.
                    assertFalse(panel.getClass().getSimpleName(), spinner.isEnabled());
                }
            }
        }
    }
}
