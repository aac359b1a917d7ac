/*
 * Drives the program's Swing screens end to end against the NIR256 device file, which is copied
 * into a per-test temporary folder that the uniusb.devices property names. Each test builds
 * windows on the event dispatch thread with GuiScreens.onEdt. It finds components by button text,
 * label text or type, then clicks through them. setUp sets the property before any window or
 * spectrometer is created, and tearDown clears it and disposes every window. Two main-window
 * classes are covered: com.ralvadex.omnidriver.OmniDriverSupport and the OmniDriverSupport of this
 * package.
 */
package com.ralvadex.omnidriver.guisupport;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;

import com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OmniDriver Support screens against the stand-in NIR256 of stubs/devices/nir256.txt.
 */
public class OmniDriverSupportScreensTest {

    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards, so copied device
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Runs first so that a headless run skips the test before anything is copied or any
        // property is set.
        assumeDisplay();
        // Files.copy fails if the target exists, which cannot happen here because the folder is
        // new for each test.
        Files.copy(Paths.get("stubs/devices/nir256.txt"), folder.getRoot().toPath().resolve("nir256.txt"));
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that later tests do not look for devices in a folder JUnit is about to
        // delete.
        System.clearProperty("uniusb.devices");
        disposeAll();
    }

    /**
     * Shows the window, clicks its scan button, and asserts the list holds exactly one entry,
     * NIR256. It returns the list so callers can click that row.
     */
    private static JList<?> scan(JFrame main) throws Exception {
        onEdt(() -> { main.setVisible(true); return null; });
        // click performs doClick through invokeAndWait, so the list is read only after the click's
        // listeners have returned.
        click(main, "Scan for Spectrometers");
        JList<?> list = first(main, JList.class);
        assertEquals(1, list.getModel().getSize());
        assertEquals("NIR256", list.getModel().getElementAt(0));
        return list;
    }

    @Test
    public void scanOpensTheSpectrometerSpectrumAndIntegrationTimeScreens() throws Exception {
        // the first copy of the program: scan, then Close closes the spectrometer again
        JFrame first = onEdt(com.ralvadex.omnidriver.OmniDriverSupport::new);
        scan(first);
        click(first, "Close");

        OmniDriverSupport main = onEdt(OmniDriverSupport::new);
        JList<?> list = scan(main);
        // The click is placed 2 pixels inside the top-left corner of row 0's cell, so it lands on
        // that row.
        Rectangle cell = list.getCellBounds(0, 0);
        onEdt(() -> {
            // A single click, count 1, is dispatched straight to the list on the event dispatch
            // thread, so its mouse listeners have run before onEdt returns.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
            return null;
        });
        Window gui = window("NIR256");
        // field reads the text component each label names through labelFor, so these checks
        // compare against the values the device file supplies.
        assertEquals("NIR0001", field(gui, "Serial Number:"));
        assertEquals("NIR256 1.00.0", field(gui, "Firmware Version:"));
        assertEquals("03", field(gui, "Grating (2 digits):"));
        assertEquals("400", field(gui, "Filter (3 digits):"));
        assertEquals("025", field(gui, "Slit Size (3 digits):"));

        click(gui, "Get Spectrum");
        Window spectrum = window("Acquire Spectra");
        click(spectrum, "Integration Time");
        JSpinner time = first(window("Integration Time"), JSpinner.class);
        onEdt(() -> { time.setValue(200000); return null; });
        // Reads the private spectrometers array by reflection to confirm that the spinner change
        // reached the first scanned spectrometer.
        Field scanned = OmniDriverSupport.class.getDeclaredField("spectrometers");
        scanned.setAccessible(true);
        assertEquals(200000, ((Spectrometer[]) scanned.get(main))[0].getActualIntegrationTime());

        click(spectrum, "Get One");
        String[] lines = first(spectrum, JTextArea.class).getText().split("\n");
        // Two leading lines followed by 256 value lines, so lines[2] is the first value.
        assertEquals(2 + 256, lines.length);
        assertEquals("Scan 1", lines[0]);
        assertEquals("2000.0", lines[2]);
        click(main, "Close");
    }

    @Test
    public void aClickAfterASecondScanOpensOneSpectrometerWindow() throws Exception {
        // both copies of the program
        for (JFrame main : new JFrame[] {onEdt(com.ralvadex.omnidriver.OmniDriverSupport::new), onEdt(OmniDriverSupport::new)}) {
            // Scanning twice before the click checks that a rescan does not leave a second
            // listener that would open a duplicate window.
            scan(main);
            JList<?> list = scan(main);
            Rectangle cell = list.getCellBounds(0, 0);
            onEdt(() -> {
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
                return null;
            });
            // Counted by hand because window() returns the first match and would not reveal a
            // duplicate.
            int opened = 0;
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && "NIR256".equals(((JFrame) w).getTitle())) {
                    opened++;
                }
            }
            assertEquals(1, opened);
            click(main, "Close");
            // Disposing here means the next copy's count sees only its own windows.
            disposeAll();
        }
    }

    @Test
    public void featuresFrameHasOneTabPerProviderShowingTheDeviceValues() throws Exception {
        // Opened without a main window, so the finally block below is its only close.
        Spectrometer spectrometer = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(spectrometer));
            click(gui, "Spectrometer Features");
            JTabbedPane tabs = first(window("NIR256 Features"), JTabbedPane.class);
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTitleAt(i));
            }
            assertEquals("[Wavelength Calibration, Stray Light Correction, Nonlinearity Correction, Hardware Trigger, "
                    + "High Gain Mode, Thermo-Electric Control, Bad Pixel Removal]", titles.toString());
            // the intercept read from information slot 1, and the bad pixels read from slots 18 and 19
            assertEquals("899.400000", first((Container) tabs.getComponentAt(0), JTable.class).getValueAt(0, 1));
            // Tab 6 is Bad Pixel Removal, and the selected item is read from its second combo box.
            assertEquals(17, all((Container) tabs.getComponentAt(6), JComboBox.class).get(1).getSelectedItem());
        } finally {
            spectrometer.close();
        }
    }

    @Test
    public void featuresFrameOpensWithTheTabsOfThePlugInsThatHaveGuiFeatures() throws Exception {
        // A separate subfolder holds only the plug-in file, and setting the property again
        // replaces setUp's folder.
        File plugins = folder.newFolder();
        Files.copy(Paths.get("stubs/devices/usb2000plus-plugins.txt"), plugins.toPath().resolve("usb2000plus-plugins.txt"));
        System.setProperty("uniusb.devices", plugins.getPath());
        Spectrometer spectrometer = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(spectrometer));
            click(gui, "Spectrometer Features");
            // The window title is built from getName, because this device's name is not fixed by
            // the test.
            JTabbedPane tabs = first(window(spectrometer.getName() + " Features"), JTabbedPane.class);
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTitleAt(i));
            }
            // the USB2000+'s tabs, then those of USB-LS-450 and USB-ISS-UV; the Flame_DA plug-ins have none
            assertEquals("[Wavelength Calibration, Stray Light Correction, Nonlinearity Correction, Hardware Trigger, "
                    + "External Trigger Delay, Continuous Strobe, Single Strobe, I2C Bus, LS450 Functions, LS450 Calibration, "
                    + "Current Out, External Temperature, UV/VIS Light Source]", titles.toString());
        } finally {
            spectrometer.close();
        }
    }
}
