/*
 * Opens the features window of the MMS Raman device described by the test resource, from the
 * spectrometer screen, and checks it. The first test reads the tab titles and collects the trimmed
 * text of every text component in the Laser, Firmware and CCD Temperature tabs, comparing them
 * with the device's values. The second test runs a firmware update. It keeps the current
 * calibration, confirms the message, approves a file in a temporary folder, and expects a
 * calibration file named after the serial number to appear beside it. Both tests close the
 * spectrometer in finally.
 */
package com.ralvadex.omnidriver.guisupport.features.mmsraman;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.guisupport.dialogs.UpdateFirmwareFileChooser;
import com.ralvadex.omnidriver.guisupport.spectrometer.SpectrometerGui;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MMS Raman feature panels, opened from the spectrometer screen against a stand-in
 * MMS Raman (test resource mmsraman/mmsraman.txt).
 */
public class MMSRamanPanelsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /**
     * Collects the trimmed text of every text component under the container, in the order all
     * returns them; trimming removes padding around the values.
     */
    private static List<String> texts(Container panel) {
        List<String> texts = new ArrayList<String>();
        for (JTextComponent t : all(panel, JTextComponent.class)) {
            texts.add(t.getText().trim());
        }
        return texts;
    }

    @Test
    public void featuresShowTheLaserFirmwareAndCcdValuesOfTheDevice() throws Exception {
        Spectrometer raman = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(raman));
            click(gui, "Spectrometer Features");
            JTabbedPane tabs = first(window(raman.getName() + " Features"), JTabbedPane.class);
            // Seven tabs are expected. Indices 1, 3 and 4 are the Laser, Firmware and CCD
            // Temperature tabs checked below.
            assertEquals(7, tabs.getTabCount());
            assertEquals("Laser", tabs.getTitleAt(1));
            assertTrue(texts((Container) tabs.getComponentAt(1)).contains("785.0"));
            assertEquals("Firmware", tabs.getTitleAt(3));
            List<String> versions = texts((Container) tabs.getComponentAt(3));
            // containsAll ignores order and any other text fields. The list itself serves as the
            // failure message.
            assertTrue(versions.toString(), versions.containsAll(List.of("3.0.3.0", "1.2.0.0", "2.1.0.0")));
            List<String> labels = new ArrayList<String>();
            for (JLabel l : all((Container) tabs.getComponentAt(3), JLabel.class)) {
                labels.add(l.getText());
            }
            // The labels are matched in order, including the trailing space in each label text.
            assertEquals("[DSP Version: , FPGA Version: , USB Version: ]", labels.toString());
            assertEquals("CCD Temperature", tabs.getTitleAt(4));
            // The CCD temperature must appear with two decimals, as -19.50.
            assertTrue(texts((Container) tabs.getComponentAt(4)).contains("-19.50"));
        } finally {
            raman.close();
        }
    }

    @Test
    public void firmwareUpdateKeepsTheCalibrationInTheFolderOfTheFirmwareFile() throws Exception {
        Spectrometer raman = SpectrometerFactory.getAllSpectrometers()[0];
        try {
            SpectrometerGui gui = onEdt(() -> new SpectrometerGui(raman));
            click(gui, "Spectrometer Features");
            Container firmware = (Container) first(window(raman.getName() + " Features"), JTabbedPane.class).getComponentAt(3);
            // The calibration choice is made on the Firmware tab before the update starts.
            click(firmware, "Keep the current calibration");
            // the update opens modal dialogs, so it is started without waiting for it
            for (AbstractButton b : all(firmware, AbstractButton.class)) {
                if ("Update Firmware".equals(b.getText())) {
                    // Every button whose text is Update Firmware gets a queued click.
                    SwingUtilities.invokeLater(b::doClick);
                }
            }
            // The message box is confirmed first; only after that does the file chooser appear.
            click(showing(JOptionPane.class), "OK");
            UpdateFirmwareFileChooser chooser = showing(UpdateFirmwareFileChooser.class);
            File fw = folder.newFolder("fw");
            // No filter is picked, so the file is approved under the bare name code inside the new
            // fw folder.
            onEdt(() -> { chooser.setSelectedFile(new File(fw, "code")); chooser.approveSelection(); return null; });
            onEdt(() -> null); // the update has ended
            // The kept calibration must be written as serial number plus .calibration, in the
            // folder of the chosen firmware file.
            assertTrue(new File(fw, raman.getSerialNumber() + ".calibration").isFile());
        } finally {
            raman.close();
        }
    }
}
