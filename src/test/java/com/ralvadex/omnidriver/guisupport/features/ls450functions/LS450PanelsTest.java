/*
 * Tests the LS450 calibration panel against a proxy LS450_Functions that keeps its coefficients in
 * the cache field. The set methods replace cache, loadLS450CoefficientsFromEEPROM rebuilds it from
 * eeprom(), and saveInfo throws when saveFails is set. edit changes a table cell through the
 * model. Two tests check that Apply becomes available again after Reset or Apply; the third checks
 * that a failed save to the device brings up a JOptionPane.
 */
package com.ralvadex.omnidriver.guisupport.features.ls450functions;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.features.ls450functions.LS450_Functions;
import com.ralvadex.omnidriver.plugin.LS450Coefficients;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LS450 calibration panel against an LS450 that keeps its coefficients in memory: Reset
 * reloads them as the EEPROM holds them.
 */
public class LS450PanelsTest {

    /**
     * This is what getLS450Coefficients returns. The set methods and the EEPROM load replace it.
     */
    private LS450Coefficients cache;
    /**
     * When true, saveInfo throws an IOException so the panel's failure path runs; it must be set
     * before the button is clicked.
     */
    private boolean saveFails;

    @Before
    public void setUp() {
        assumeDisplay();
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    private LS450_Functions ls450() {
        // Each proxy starts from fresh EEPROM contents, so nothing carries over from one test to
        // the next.
        cache = eeprom();
        return (LS450_Functions) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { LS450_Functions.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLS450Coefficients":
                            return cache;
                        case "setLS450Coefficients":
                        case "setAllLS450Info":
                            // Both setters keep the object they are given as the new cache.
                            cache = (LS450Coefficients) args[0];
                            return null;
                        case "loadLS450CoefficientsFromEEPROM":
                            // The reload builds a new object, so edits made to the previous cache
                            // disappear, just as Reset does on a device.
                            cache = eeprom();
                            return null;
                        case "saveInfo":
                            if (saveFails) {
                                throw new IOException("EEPROM write failed");
                            }
                            return null;
                        case "getO2ProbeCalibrationCoefficients":
                            return cache.getO2ProbeCalibrationCoefficients();
                        default:
                            return null;
                    }
                });
    }

    private static LS450Coefficients eeprom() {
        LS450Coefficients c = new LS450Coefficients();
        // Sixteen zero O2 probe coefficients: the contents after every reload.
        c.setO2ProbeCalibrationCoefficients(new double[16]);
        return c;
    }

    private static void edit(LS450CalibrationPanel panel, String value) throws Exception {
        JTable table = first(panel, JTable.class);
        // Sets row 0, column 1 through the table model, the same call a committed cell edit makes.
        onEdt(() -> { table.getModel().setValueAt(value, 0, 1); return null; });
    }

    @Test
    public void applyIsOfferedForATableEditAfterReset() throws Exception {
        LS450CalibrationPanel panel = onEdt(() -> new LS450CalibrationPanel(ls450()));
        edit(panel, "1");
        // Reset reloads the coefficients. The edit that follows must still enable Apply.
        click(panel, "Reset");
        edit(panel, "2");
        assertTrue(button(panel, "Apply").isEnabled());
    }

    @Test
    public void applyIsOfferedForATableEditAfterApply() throws Exception {
        LS450CalibrationPanel panel = onEdt(() -> new LS450CalibrationPanel(ls450()));
        edit(panel, "1");
        // Apply stores the edited coefficients. The next edit must enable Apply again.
        click(panel, "Apply");
        edit(panel, "2");
        assertTrue(button(panel, "Apply").isEnabled());
    }

    @Test
    public void aFailedSaveToDeviceIsReported() throws Exception {
        saveFails = true;
        LS450CalibrationPanel panel = onEdt(() -> new LS450CalibrationPanel(ls450()));
        // The error dialog is modal, so the click is queued on the event thread instead of being
        // waited for. showing then finds the JOptionPane it opens.
        SwingUtilities.invokeLater(() -> button(panel, "Save to Device").doClick());
        assertNotNull(showing(JOptionPane.class));
    }
}
