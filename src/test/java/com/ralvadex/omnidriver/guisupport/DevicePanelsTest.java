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
import com.ralvadex.omnidriver.features.internaltrigger.TriggerSource;
import com.ralvadex.omnidriver.guisupport.features.indy.IndyPanel;
import com.ralvadex.omnidriver.guisupport.features.internaltrigger.InternalTriggerPanel;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;
import java.io.File;
import java.nio.file.Path;
import javax.swing.JComboBox;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.ralvadex.omnidriver.guisupport.features.autonull.AutoNullPanel;
import com.ralvadex.omnidriver.guisupport.features.buffer.DataBufferPanel;
import com.ralvadex.omnidriver.spectrometer.flamex.OceanFxNetwork;
import com.ralvadex.stubs.NetworkDevice;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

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

    // Issue 22: the feature panels that no part held.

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

    /**
     * Added to stubs/devices/jaz.txt for the test: the device answers these exact writes, and only
     * them, on info slot 7F, which it answers to nothing else; reading that slot shows the set arrived.
     */
    private static final String JAZ_SET_REPLIES = """
            # trigger source set to Internal (C7 61, mode 4)
            > C7 61 00 04
            < C6 7F 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00
            # Indy voltage output 0 of module 0 set to 2.5 V (5022, float 40 20 00 00 low byte first)
            > 10 68 02 00 00 00 00 00 00 00 88 13 00 00 9E 13 00 00 00 00 00 00 00 00 00 00 00 00 00 00 48 00
            > 00 00 00 00 00 00 00 00 20 40
            < C6 7F 25 00 00 00 00 00 00 00 00 00 00 00 00 00 00
            """;

    @Test
    public void jazInternalTriggerAndIndyPanelsShowTheDeviceAndSendTheirSets() throws Exception {
        assumeDisplay();
        File devices = folder.newFolder();
        Files.writeString(new File(devices, "jaz.txt").toPath(),
                Files.readString(Path.of("stubs/devices/jaz.txt")) + JAZ_SET_REPLIES);
        System.setProperty("uniusb.devices", devices.getPath());
        JazUSB jaz = (JazUSB) SpectrometerFactory.getAllSpectrometers()[0];
        try {
            JPanel panel = onEdt(() -> GuiFactory.getPanel(jaz));

            InternalTriggerPanel trigger = first(panel, InternalTriggerPanel.class);
            JComboBox<?> source = first(trigger, JComboBox.class);
            assertNull(source.getSelectedItem()); // no source set yet
            assertEquals(357913941, ((SpinnerNumberModel) first(trigger, JSpinner.class).getModel()).getMaximum());
            onEdt(() -> { source.setSelectedItem(TriggerSource.INTERNAL); return null; });
            assertEquals(4, jaz.getJazInfoBytes(0x7F)[0]);

            IndyPanel indy = first(panel, IndyPanel.class);
            assertEquals("1.0", field(indy, "Voltage input 1 (V):"));
            assertEquals("12.0", field(indy, "Current input 0 (mA):"));
            assertEquals(20.0f, first(indy, JComboBox.class).getSelectedItem());
            JSpinner output0 = first(indy, JSpinner.class);
            assertEquals(1.5f, output0.getValue());
            onEdt(() -> { output0.setValue(2.5f); return null; });
            assertEquals(0x25, jaz.getJazInfoBytes(0x7F)[0]);
        } finally {
            jaz.close();
    // Issue 22: the data buffer and auto-null panels of the OceanFX over the network stand-in,
    // with the bytes sent to it recorded.

    private NetworkDevice oceanFxDevice;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private OceanFxNetwork openOceanFx() throws IOException {
        oceanFxDevice = new NetworkDevice(0, Paths.get("stubs/devices/oceanfx-network.txt"));
        new Thread(oceanFxDevice).start();
        return new OceanFxNetwork(new Socket("127.0.0.1", oceanFxDevice.getPort()) {
            public OutputStream getOutputStream() throws IOException {
                return new FilterOutputStream(super.getOutputStream()) {
                    public void write(byte[] b, int off, int len) throws IOException {
                        sent.write(b, off, len);
                        out.write(b, off, len);
                    }
                };
            }
        });
    }

    /** The little-endian 32-bit value at the given offset of the bytes sent. */
    private int sentWord(int offset) {
        return ByteBuffer.wrap(sent.toByteArray(), offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test(timeout = 60000)
    public void oceanFxNetworkFeaturesShowAndSetTheDataBuffer() throws Exception {
        assumeDisplay();
        OceanFxNetwork fx = openOceanFx();
        try {
            JPanel window = onEdt(() -> GuiFactory.getPanel(fx));
            JTabbedPane tabs = first(window, JTabbedPane.class);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                assertFalse(tabs.getTitleAt(i), tabs.getTitleAt(i).startsWith("Feature "));
            }
            DataBufferPanel buffer = first(window, DataBufferPanel.class);
            JSpinner capacity = first(buffer, JSpinner.class);
            assertTrue(first(buffer, JCheckBox.class).isSelected());
            assertEquals(40000, capacity.getValue());
            assertEquals(50000, ((SpinnerNumberModel) capacity.getModel()).getMaximum());
            assertEquals("0", field(buffer, "Spectra in buffer:"));
            sent.reset();
            onEdt(() -> { capacity.setValue(45000); return null; });
            assertEquals(0x100832, sentWord(8));
            assertEquals(45000, sentWord(24));
        } finally {
            fx.close();
            oceanFxDevice.close();
        }
    }

    @Test(timeout = 60000)
    public void oceanFxNetworkAutoNullPanelShowsAndSetsItsValues() throws Exception {
        assumeDisplay();
        OceanFxNetwork fx = openOceanFx();
        try {
            AutoNullPanel autoNull = onEdt(() -> first(GuiFactory.getPanel(fx), AutoNullPanel.class));
            List<JSpinner> values = all(autoNull, JSpinner.class);
            assertEquals(1000, values.get(0).getValue());
            assertEquals(65535.0, values.get(1).getValue());
            assertEquals("18", field(autoNull, "Maximum saturation value:"));
            sent.reset();
            onEdt(() -> { values.get(0).setValue(900); return null; });
            click(autoNull, "Set");
            assertEquals(0x1010B1, sentWord(8));
            assertEquals(900, sentWord(24));
            assertEquals(0x1010B0, sentWord(64 + 8));
            assertEquals(65535, sentWord(64 + 24));
        } finally {
            fx.close();
            oceanFxDevice.close();
        }
    }
}
