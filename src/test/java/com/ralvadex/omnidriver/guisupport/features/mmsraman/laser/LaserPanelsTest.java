/*
 * Checks how the laser panels use a laser provider, building a LaserPanel or LaserTemperaturePanel
 * on the event thread and driving its checkboxes and buttons by label. The provider is a dynamic
 * proxy that answers by method name. It keeps the default laser and the minimum set point in this
 * test's fields, so a test can set the range before building a panel and read back what the panel
 * wrote. The periodic-update tests enable periodic update, route it to the status bar, then count
 * the status texts sent or check which thread sent them.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.laser;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The laser panels against a provider of two enabled lasers whose default is laser 1, with a
 * temperature set point range of -10 to 35 C.
 */
public class LaserPanelsTest {

    /**
     * Read by the proxy's getDefaultLaser and overwritten by its setDefaultLaser, so after a panel
     * is built this field shows whether the panel changed the default.
     */
    private int defaultLaser = 1;
    /**
     * Not final, so a test can raise it (for example to 15) before calling provider(); the maximum
     * stays 35.
     */
    private int minimumSetpoint = -10;

    @Before
    public void setUp() {
        assumeDisplay();
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    /**
     * Each call builds two new Laser objects and a new proxy. Lasers and counts are answered from
     * the local array, and the default and minimum come from the fields. Any method not listed
     * returns null, and Java turns that into a NullPointerException for a method whose return type
     * is primitive.
     */
    private LaserProvider provider() {
        Laser[] lasers = { new Laser(null, 0), new Laser(null, 1) };
        return (LaserProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { LaserProvider.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLaser":
                            // The index argument goes straight into the two-element array, so only
                            // 0 and 1 are valid; 2 throws ArrayIndexOutOfBoundsException.
                            return lasers[(Integer) args[0]];
                        case "getNumberOfEnabledLasers":
                        // Enabled and supported counts both report 2, the array length.
                        case "getNumberOfSupportedLasers":
                            return lasers.length;
                        case "getDefaultLaser":
                            return defaultLaser;
                        case "setDefaultLaser":
                            defaultLaser = (Integer) args[0];
                            return null;
                        case "getMinimumLaserSetpoint":
                            return minimumSetpoint;
                        case "getMaximumLaserSetpoint":
                            return 35;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void openingThePanelKeepsTheDefaultLaser() throws Exception {
        // Only the constructor runs. The assertion below then fails if construction called
        // setDefaultLaser with anything but 1.
        onEdt(() -> new LaserPanel(provider()));
        assertEquals(1, defaultLaser);
    }

    /** A temperature panel in an undisplayed frame, so disposing the frame ends its update thread. */
    private LaserTemperaturePanel temperaturePanel() throws Exception {
        // The frame is packed but never shown, and disposeAll in tearDown disposes it afterwards.
        return onEdt(() -> {
            LaserTemperaturePanel panel = new LaserTemperaturePanel(provider());
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            return panel;
        });
    }

    @Test
    public void periodicUpdateRunsAtThePeriodSetBeforeItIsEnabled() throws Exception {
        LaserTemperaturePanel panel = temperaturePanel();
        List<String> sent = statusTexts(panel, new CopyOnWriteArrayList<Boolean>());
        // The second spinner is the update period, in seconds.
        JSpinner period = all(panel, JSpinner.class).get(1);
        // A 10 s period is set before periodic update is enabled. The panel must use it from the
        // start, not some shorter period it held earlier.
        onEdt(() -> { period.setValue(10); return null; });
        click(panel, "Enable Periodic Update:");
        click(panel, "Show in Status Bar:");
        // The 500 ms wait lets any send made right after enabling arrive before the list is
        // cleared. The 3000 ms window that follows is shorter than the 10 s period, so no send is
        // expected in it.
        Thread.sleep(500);
        sent.clear();
        Thread.sleep(3000);
        assertEquals(0, sent.size());
    }

    @Test
    public void updateNowSendsNoStatusAfterPeriodicUpdateIsUnchecked() throws Exception {
        LaserTemperaturePanel panel = temperaturePanel();
        List<String> sent = statusTexts(panel, new CopyOnWriteArrayList<Boolean>());
        click(panel, "Enable Periodic Update:");
        click(panel, "Show in Status Bar:");
        // The second click unchecks periodic update while status-bar output stays checked.
        click(panel, "Enable Periodic Update:");
        sent.clear();
        click(panel, "Update Now");
        assertEquals(0, sent.size());
    }

    @Test
    public void theTemperaturePanelOpensForASetpointRangeAboveZero() throws Exception {
        // With a range of 15 to 35 that excludes zero, the first spinner must open on 15.0, the
        // minimum, instead of some value outside the range.
        minimumSetpoint = 15;
        LaserTemperaturePanel panel = temperaturePanel();
        assertEquals(15.0, ((Number) all(panel, JSpinner.class).get(0).getValue()).doubleValue(), 0);
    }

    @Test
    public void periodicUpdatesPostTheirStatusOnTheEventThread() throws Exception {
        LaserTemperaturePanel panel = temperaturePanel();
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        statusTexts(panel, onEventThread);
        click(panel, "Enable Periodic Update:");
        click(panel, "Show in Status Bar:");
        // Polls every 100 ms for at most 50 rounds (about 5 s), stopping as soon as the first
        // status has been recorded.
        for (int i = 0; i < 50 && onEventThread.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(onEventThread.contains(false));
        // Without this check an empty list would pass the check above it, because no status was
        // posted at all.
        assertFalse(onEventThread.isEmpty());
    }
}
