/*
 * Checks the thread handling of the CCD temperature panel for the MMS Raman device described by
 * the test resource. updateThreads finds live threads whose class name ends in
 * CCDTemperaturePanel$UpdateThread, leaving out those in the given set. Each test snapshots the
 * threads present before it starts, so threads left by earlier tests are not counted. The tests
 * check that disposing the features window stops the update thread, that a new thread starts when
 * the box is checked again after a focus loss, and that status texts are sent on the event thread.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman.ccdtemperature;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CCD temperature panel of the stand-in MMS Raman (test resource mmsraman/mmsraman.txt).
 */
public class CCDTemperaturePanelsTest {

    @Before
    public void setUp() throws Exception {
        assumeDisplay();
        useDevices("/mmsraman/mmsraman.txt");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("uniusb.devices");
        disposeAll();
    }

    /** The live periodic update threads of the panel, other than those given. */
    private static Set<Thread> updateThreads(Set<Thread> others) {
        Set<Thread> found = new HashSet<Thread>();
        // Thread.getAllStackTraces covers every live thread in the JVM, not just those of this
        // panel.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The match is on the class name suffix; threads in others, recorded before the test,
            // are skipped.
            if (t.isAlive() && t.getClass().getName().endsWith("CCDTemperaturePanel$UpdateThread")
                    && !others.contains(t)) {
                found.add(t);
            }
        }
        return found;
    }

    @Test
    public void closingTheFeaturesWindowStopsThePeriodicUpdate() throws Exception {
        Spectrometer raman = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            // The baseline is taken before the window opens, so only threads started by this test
            // are counted.
            Set<Thread> before = updateThreads(new HashSet<Thread>());
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(raman));
            click(gui, "Spectrometer Features");
            Window features = window(raman.getName() + " Features");
            click(first(features, CCDTemperaturePanel.class), "Enable Periodic Update:");
            // Checking the box must start exactly one update thread.
            assertEquals(1, updateThreads(before).size());
            onEdt(() -> { features.dispose(); return null; });
            // Threads end asynchronously, so this polls for up to about 5 s for the count to reach
            // zero.
            for (int i = 0; i < 50 && !updateThreads(before).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(updateThreads(before).isEmpty());
        } finally {
            raman.close();
        }
    }

    @Test
    public void checkingPeriodicUpdateAgainAfterFocusLossRestartsIt() throws Exception {
        Spectrometer raman = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            Set<Thread> before = updateThreads(new HashSet<Thread>());
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(raman));
            click(gui, "Spectrometer Features");
            CCDTemperaturePanel panel = first(window(raman.getName() + " Features"), CCDTemperaturePanel.class);
            click(panel, "Enable Periodic Update:");
            onEdt(() -> {
                for (FocusListener l : panel.getFocusListeners()) {
                    // Each focus listener gets a FOCUS_LOST event built here and called directly,
                    // without moving the real keyboard focus.
                    l.focusLost(new FocusEvent(panel, FocusEvent.FOCUS_LOST));
                }
                return null;
            });
            // Waits for the focus loss to stop the thread, so that the count after the next click
            // shows only a thread started by that click.
            for (int i = 0; i < 50 && !updateThreads(before).isEmpty(); i++) {
                Thread.sleep(100);
            }
            // Clicking the box again must leave exactly one update thread running.
            click(panel, "Enable Periodic Update:");
            assertEquals(1, updateThreads(before).size());
        } finally {
            raman.close();
        }
    }

    @Test
    public void periodicReadingsPostTheirStatusOnTheEventThread() throws Exception {
        Spectrometer raman = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(raman));
            click(gui, "Spectrometer Features");
            CCDTemperaturePanel panel = first(window(raman.getName() + " Features"), CCDTemperaturePanel.class);
            List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
            statusTexts(panel, onEventThread);
            click(panel, "Enable Periodic Update:");
            // Status bar output is turned on after periodic update has started.
            click(panel, "Show in Status Bar:");
            for (int i = 0; i < 50 && onEventThread.isEmpty(); i++) {
                Thread.sleep(100);
            }
            // Every status text recorded must have been sent on the event thread.
            assertFalse(onEventThread.contains(false));
            // At least one status text must have arrived within the roughly 5 s poll.
            assertFalse(onEventThread.isEmpty());
        } finally {
            raman.close();
        }
    }
}
