package com.ralvadex.omnidriver.guisupport;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;

import com.ralvadex.omnidriver.guisupport.features.mmsraman.ccdtemperature.CCDTemperaturePanel;
import com.ralvadex.omnidriver.guisupport.features.singlestrobe.SingleStrobeTimingPanel;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import com.ralvadex.omnidriver.features.resolution.PixelBinningGUIProvider;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThresholdGUIProvider;
import com.ralvadex.omnidriver.guisupport.features.detectortemperature.DetectorTemperaturePanel;
import com.ralvadex.omnidriver.guisupport.features.resolution.PixelBinningPanel;
import com.ralvadex.omnidriver.guisupport.features.saturationthreshold.SaturationThresholdPanel;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Issue 19: "Spectrometer Features" of every device of stubs/devices gets a reply to each read, also
 * when the panels' actions are worked (buttons, strobe and CCD setpoint spinners).
 */
public class DevicePanelsTest {

    private final PrintStream err = System.err;

    private static final List<String> ACTIONS =
            Arrays.asList("Update Now", "Send (Hex)", "Send", "Refresh", "Save to Spectrometer");

    @After
    public void tearDown() throws Exception {
        System.setErr(err);
        System.clearProperty("uniusb.devices");
        disposeAll();
    }

    @Test
    public void everyFeaturePanelOfEveryDeviceGetsItsReplies() throws Exception {
        assumeDisplay();
        System.setProperty("uniusb.devices", "stubs/devices");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(text, true);
        Handler log = new Handler() {
            public void publish(LogRecord r) { capture.print(new SimpleFormatter().format(r)); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("").addHandler(log);
        StringBuilder failures = new StringBuilder();
        try {
            for (Spectrometer s : SpectrometerFactory.getAllSpectrometers()) {
                text.reset();
                System.setErr(capture);
                JPanel panel = onEdt(() -> GuiFactory.getPanel(s));
                for (AbstractButton b : all(panel, AbstractButton.class)) {
                    if (ACTIONS.contains(b.getText())) {
                        onEdt(() -> { b.doClick(0); return null; });
                    }
                }
                for (JSpinner sp : all(panel, JSpinner.class)) {
                    if (SwingUtilities.getAncestorOfClass(SingleStrobeTimingPanel.class, sp) != null
                            || SwingUtilities.getAncestorOfClass(CCDTemperaturePanel.class, sp) != null) {
                        onEdt(() -> { sp.setValue(sp.getNextValue()); return null; });
                    }
                }
                System.setErr(err);
                s.close();
                if (text.toString().contains("timed out")) {
                    failures.append(s.getName()).append(":\n").append(text).append('\n');
                }
            }
        } finally {
            Logger.getLogger("").removeHandler(log);
        }
        assertEquals("", failures.toString());
    }

    // Issue 22: the saturation threshold, detector temperature and pixel binning panels.

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The one spectrometer of a folder that holds only the given device file of stubs/devices. */
    private Spectrometer only(String device) throws Exception {
        Files.copy(Paths.get("stubs/devices", device), folder.getRoot().toPath().resolve(device));
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
        Spectrometer[] found = SpectrometerFactory.getAllSpectrometers();
        assertEquals(1, found.length);
        return found[0];
    }

    private static <T> T feature(Spectrometer s, Class<T> type) {
        for (GUIProvider g : s.getGUIFeatures()) {
            if (type.isInstance(g)) {
                return type.cast(g);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void saturationThresholdShownAndAWrongPasscodeChangesNothing() throws Exception {
        assumeDisplay();
        Spectrometer s = only("flameu.txt");
        SaturationThresholdPanel p = first(onEdt(() -> GuiFactory.getPanel(s)), SaturationThresholdPanel.class);
        assertEquals("60000", field(p, "Saturation threshold:"));
        onEdt(() -> {
            first(p, JSpinner.class).setValue(50000);
            first(p, JPasswordField.class).setText("wrong");
            return null;
        });
        click(p, "Save to Spectrometer");
        assertEquals("60000", field(p, "Saturation threshold:"));
        assertEquals(60000, feature(s, SaturationThresholdGUIProvider.class).getSaturationThreshold());
        s.close();
    }

    @Test
    public void stsDetectorTemperatureReadAgainAndBinningFactorSet() throws Exception {
        assumeDisplay();
        Spectrometer s = only("sts.txt");
        JPanel panel = onEdt(() -> GuiFactory.getPanel(s));
        DetectorTemperaturePanel t = first(panel, DetectorTemperaturePanel.class);
        assertEquals("31.00", field(t, "Detector temperature:"));
        onEdt(() -> { first(t, JTextField.class).setText(""); return null; });
        click(t, "Update Now");
        assertEquals("31.00", field(t, "Detector temperature:"));

        JSpinner factor = first(first(panel, PixelBinningPanel.class), JSpinner.class);
        assertEquals(0, factor.getValue());
        assertEquals(3, ((SpinnerNumberModel) factor.getModel()).getMaximum());
        assertEquals("1024", field(panel, "Pixels:"));
        onEdt(() -> { factor.setValue(2); return null; });
        assertEquals("256", field(panel, "Pixels:"));
        assertEquals(2, feature(s, PixelBinningGUIProvider.class).getPixelBinningFactor());
        s.close();
    }
}
