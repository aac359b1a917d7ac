/*
 * Checks that the simulated spectrometer's feature panel changes the spectrum the Simulation
 * returns. The test builds the panel through GuiFactory, finds the first tab titled "Simulation",
 * selects the second spectrum type, and compares the summed spectrum before and after.
 */
package com.ralvadex.omnidriver.guisupport.features.simulation;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.guisupport.GuiFactory;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.simulation.Simulation;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The simulated spectrometer's feature tab: its spectrum type list sets the spectrum the
 * simulation returns.
 */
public class SimulationPanelScreenTest {

    /**
     * Sums every pixel of one spectrum taken into a 2048-pixel Spectrum, giving a single number to
     * compare between spectrum types.
     */
    private static double total(Simulation simulation) throws Exception {
        return Arrays.stream(simulation.getSpectrum(new Spectrum(2048, 0)).getSpectrum()).sum();
    }

    @Test
    public void spectrumTypeListSelectsTheFilteredBlackbody() throws Exception {
        assumeDisplay();
        Simulation simulation = new Simulation(0);
        try {
            // Integration time and strobe are set before the panel is built, so both totals are
            // taken under the same acquisition settings.
            simulation.setIntegrationTime(150000);
            simulation.setStrobeEnable(true);
            JTabbedPane tabs = (JTabbedPane) onEdt(() -> GuiFactory.getPanel(simulation)).getComponent(0);
            assertEquals("Simulation", tabs.getTitleAt(0));
            JComboBox<?> types = first((SimulationPanel2) tabs.getComponentAt(0), JComboBox.class);
            double blackbody = total(simulation);
            // Index 1 of the type list is expected to be the filtered blackbody. Index 0's
            // spectrum has already been summed as the blackbody baseline.
            onEdt(() -> { types.setSelectedIndex(1); return null; });
            // The filtered total must be under 90% of the unfiltered one. For example, a blackbody
            // total of 1000 allows at most 899.99.
            assertTrue(total(simulation) < 0.9 * blackbody);
        } finally {
            // The simulation is closed even when an assertion fails.
            simulation.close();
        }
    }
}
