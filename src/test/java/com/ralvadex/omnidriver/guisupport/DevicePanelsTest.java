/*
 * Builds the Swing feature windows of GuiFactory.getPanel for spectrometers described by files of
 * stubs/devices, or served over local sockets by NetworkDevice, and works their controls on the
 * event dispatch thread through onEdt. The sweep test does this for every device while System.err
 * and the root logger write into one buffer, and it collects the devices whose text shows a
 * timeout or a missing panel. The other tests each take one device or feature and check the values
 * shown and the bytes or replies that a set produces. tearDown restores System.err, clears
 * uniusb.devices and disposes the windows after every test.
 */
package com.ralvadex.omnidriver.guisupport;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.features.internaltrigger.TriggerSource;
import com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor;
import com.ralvadex.omnidriver.features.resolution.PixelBinningGUIProvider;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThresholdGUIProvider;
import com.ralvadex.omnidriver.features.spectralhyperadapter.SHA;
import com.ralvadex.omnidriver.guisupport.features.autonull.AutoNullPanel;
import com.ralvadex.omnidriver.guisupport.features.buffer.DataBufferPanel;
import com.ralvadex.omnidriver.guisupport.features.detectortemperature.DetectorTemperaturePanel;
import com.ralvadex.omnidriver.guisupport.features.gain.GainPanel;
import com.ralvadex.omnidriver.guisupport.features.indy.IndyPanel;
import com.ralvadex.omnidriver.guisupport.features.internaltrigger.InternalTriggerPanel;
import com.ralvadex.omnidriver.guisupport.features.irradiancecalibrationfactor.IrradianceCalibrationFactorPanel;
import com.ralvadex.omnidriver.guisupport.features.lightsource.LightSourcePanel;
import com.ralvadex.omnidriver.guisupport.features.mmsraman.ccdtemperature.CCDTemperaturePanel;
import com.ralvadex.omnidriver.guisupport.features.networksource.NetworkSourcePanel;
import com.ralvadex.omnidriver.guisupport.features.resolution.PixelBinningPanel;
import com.ralvadex.omnidriver.guisupport.features.saturationthreshold.SaturationThresholdPanel;
import com.ralvadex.omnidriver.guisupport.features.singlestrobe.SingleStrobeTimingPanel;
import com.ralvadex.omnidriver.guisupport.features.spectralhyperadapter.SHACalibrationPanel;
import com.ralvadex.omnidriver.guisupport.features.thermoelectric.ThermoElectricPanel;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.spectrometer.RecordingSocket;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerFactory;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixNetwork;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;
import com.ralvadex.omnidriver.spectrometer.flamex.OceanFxNetwork;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;
import com.ralvadex.omnidriver.spectrometer.remora.Remora;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;
import com.ralvadex.stubs.NetworkDevice;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Spectrometer Features" of every device of stubs/devices gets a reply to each read, also
 * when the panels' actions are worked (buttons, strobe and CCD setpoint spinners), and every
 * feature has its panel (no fallback tab "Feature i.j"), which shows the device's values and sends
 * its sets.
 */
public class DevicePanelsTest {

    /**
     * The stream in place when the test started, kept so any redirection of System.err can be
     * undone.
     */
    private final PrintStream err = System.err;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The sweep clicks only buttons with these texts; buttons with other texts are left alone.
     */
    private static final List<String> ACTIONS =
            Arrays.asList("Update Now", "Send (Hex)", "Send", "Refresh", "Save to Spectrometer");

    /**
     * It runs after every test, also after a failed one, so a redirected stream, the property or
     * open windows never carry over.
     */
    @After
    public void tearDown() throws Exception {
        System.setErr(err);
        System.clearProperty("uniusb.devices");
        disposeAll();
    }

    @Test
    public void everyFeaturePanelOfEveryDeviceGetsItsReplies() throws Exception {
        assumeDisplay();
        // The sweep enumerates the whole stubs/devices folder, so every device file there takes
        // part.
        System.setProperty("uniusb.devices", "stubs/devices");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(text, true);
        // Log records go into the same buffer as stderr, so one text per device holds both kinds
        // of output for the checks below.
        Handler log = new Handler() {
            public void publish(LogRecord r) { capture.print(new SimpleFormatter().format(r)); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("").addHandler(log);
        StringBuilder failures = new StringBuilder();
        try {
            for (Spectrometer s : SpectrometerFactory.getAllSpectrometers()) {
                // The buffer is emptied for each device, so a failure report holds only that
                // device's output.
                text.reset();
                System.setErr(capture);
                // Building the window reads the device, so replies are already being checked
                // before any control is worked.
                JPanel panel = onEdt(() -> GuiFactory.getPanel(s));
                for (AbstractButton b : all(panel, AbstractButton.class)) {
                    // doClick(0) presses the button with no press delay.
                    if (ACTIONS.contains(b.getText())) {
                        onEdt(() -> { b.doClick(0); return null; });
                    }
                }
                for (JSpinner sp : all(panel, JSpinner.class)) {
                    // Only the spinners inside the strobe timing and CCD temperature panels are
                    // stepped, each one step up with getNextValue.
                    if (SwingUtilities.getAncestorOfClass(SingleStrobeTimingPanel.class, sp) != null
                            || SwingUtilities.getAncestorOfClass(CCDTemperaturePanel.class, sp) != null) {
                        onEdt(() -> { sp.setValue(sp.getNextValue()); return null; });
                    }
                }
                // The real stream is restored before closing, so output from closing is not
                // counted against the panels.
                System.setErr(err);
                s.close();
                // A device fails when its text reports a timeout or that no default panel exists,
                // or when a tab has a fallback title such as "Feature 2.1".
                if (text.toString().contains("timed out") || text.toString().contains("Cannot get default panel")
                        || tabs(panel).matches(".*Feature \\d+\\.\\d+.*")) {
                    failures.append(s.getName()).append(tabs(panel)).append(":\n").append(text).append('\n');
                }
            }
        } finally {
            Logger.getLogger("").removeHandler(log);
        }
        // Failures are collected over all devices first, so one assertion reports every failing
        // device at once.
        assertEquals("", failures.toString());
    }

    /** The titles of the tabs of a features window. */
    private static String tabs(JPanel window) {
        // The first tabbed pane of the window holds the feature tabs, read in order.
        JTabbedPane pane = first(window, JTabbedPane.class);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabCount(); i++) {
            titles.add(pane.getTitleAt(i));
        }
        return titles.toString();
    }

    /** The one spectrometer of a folder that holds the given device file of stubs/devices, with more lines. */
    private Spectrometer only(String device, String more) throws Exception {
        // The copy goes into the rule's temporary root with the extra lines appended, and the
        // property points enumeration there.
        Files.writeString(folder.getRoot().toPath().resolve(device), Files.readString(Path.of("stubs/devices", device)) + more);
        System.setProperty("uniusb.devices", folder.getRoot().getPath());
        Spectrometer[] found = SpectrometerFactory.getAllSpectrometers();
        // The folder must give exactly one spectrometer, which is returned.
        assertEquals(1, found.length);
        return found[0];
    }

    private static <T> T feature(Spectrometer s, Class<T> type) {
        // It returns the first GUI feature of the given type and throws AssertionError when there
        // is none.
        for (GUIProvider g : s.getGUIFeatures()) {
            if (type.isInstance(g)) {
                return type.cast(g);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The little-endian 32-bit value at the given offset of the bytes sent. */
    private static int sentWord(RecordingSocket socket, int offset) {
        // The offset counts from the first byte recorded since the last reset, and the four bytes
        // are read low byte first.
        return ByteBuffer.wrap(socket.sent.toByteArray(), offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Works the action on the event dispatch thread and tells whether it raised no error dialog
     * (looked for from within the dialog's own event loop, so a dialog can't block the test).
     */
    private static boolean noErrorDialog(Runnable action) throws Exception {
        // The check is queued after the action, so it runs once the action returns. If the action
        // opens a modal dialog, the check runs from that dialog's loop while it shows. Any showing
        // JDialog counts, not only error dialogs.
        SwingUtilities.invokeLater(action);
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void saturationThresholdShownAndAWrongPasscodeChangesNothing() throws Exception {
        assumeDisplay();
        Spectrometer s = only("flameu.txt", "");
        try {
            SaturationThresholdPanel p = first(onEdt(() -> GuiFactory.getPanel(s)), SaturationThresholdPanel.class);
            // The threshold shown, 60000, is the device's value.
            assertEquals("60000", field(p, "Saturation threshold:"));
            onEdt(() -> {
                first(p, JSpinner.class).setValue(50000);
                first(p, JPasswordField.class).setText("wrong");
                return null;
            });
            // With the wrong passcode the save is refused: the field still shows 60000, and
            // reading the device also gives 60000, not the 50000 in the spinner.
            click(p, "Save to Spectrometer");
            assertEquals("60000", field(p, "Saturation threshold:"));
            assertEquals(60000, feature(s, SaturationThresholdGUIProvider.class).getSaturationThreshold());
        } finally {
            s.close();
        }
    }

    @Test
    public void stsDetectorTemperatureReadAgainAndBinningFactorSet() throws Exception {
        assumeDisplay();
        Spectrometer s = only("sts.txt", "");
        try {
            JPanel panel = onEdt(() -> GuiFactory.getPanel(s));
            DetectorTemperaturePanel t = first(panel, DetectorTemperaturePanel.class);
            assertEquals("31.00", field(t, "Detector temperature:"));
            // Emptying the field first shows that Update Now fills it again by reading the device.
            onEdt(() -> { first(t, JTextField.class).setText(""); return null; });
            click(t, "Update Now");
            assertEquals("31.00", field(t, "Detector temperature:"));

            JSpinner factor = first(first(panel, PixelBinningPanel.class), JSpinner.class);
            // The factor starts at 0 with a maximum of 3. The pixel counts match 1024 >> factor:
            // 1024 at 0 and 256 at 2.
            assertEquals(0, factor.getValue());
            assertEquals(3, ((SpinnerNumberModel) factor.getModel()).getMaximum());
            assertEquals("1024", field(panel, "Pixels:"));
            onEdt(() -> { factor.setValue(2); return null; });
            assertEquals("256", field(panel, "Pixels:"));
            // The device reports the new factor, so the spinner change was sent.
            assertEquals(2, feature(s, PixelBinningGUIProvider.class).getPixelBinningFactor());
        } finally {
            s.close();
        }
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
        JazUSB jaz = (JazUSB) only("jaz.txt", JAZ_SET_REPLIES);
        try {
            JPanel panel = onEdt(() -> GuiFactory.getPanel(jaz));

            InternalTriggerPanel trigger = first(panel, InternalTriggerPanel.class);
            JComboBox<?> source = first(trigger, JComboBox.class);
            // Nothing is selected until a source has been set.
            assertNull(source.getSelectedItem()); // no source set yet
            assertEquals(357913941, ((SpinnerNumberModel) first(trigger, JSpinner.class).getModel()).getMaximum());
            onEdt(() -> { source.setSelectedItem(TriggerSource.INTERNAL); return null; });
            // Slot 7F answers only after the exact internal-trigger write, and its first byte 4
            // shows the write arrived.
            assertEquals(4, jaz.getJazInfoBytes(0x7F)[0]);

            IndyPanel indy = first(panel, IndyPanel.class);
            assertEquals("1.0", field(indy, "Voltage input 1 (V):"));
            assertEquals("12.0", field(indy, "Current input 0 (mA):"));
            // The Indy controls hold Float values, so the expected values are float literals.
            assertEquals(20.0f, first(indy, JComboBox.class).getSelectedItem());
            JSpinner output0 = first(indy, JSpinner.class);
            assertEquals(1.5f, output0.getValue());
            onEdt(() -> { output0.setValue(2.5f); return null; });
            // Slot 7F now gives 0x25, the reply to the exact Indy output write of 2.5 V.
            assertEquals(0x25, jaz.getJazInfoBytes(0x7F)[0]);
        } finally {
            jaz.close();
        }
    }

    @Test(timeout = 60000)
    public void oceanFxNetworkShowsAndSetsTheDataBufferAndAutoNull() throws Exception {
        assumeDisplay();
        NetworkDevice device = new NetworkDevice(0, Paths.get("stubs/devices/oceanfx-network.txt"));
        new Thread(device).start();
        // The socket records every byte sent, and clearing it before a set makes offsets count
        // from the start of that set's message.
        RecordingSocket socket = new RecordingSocket(device.getPort());
        OceanFxNetwork fx = new OceanFxNetwork(socket);
        try {
            JPanel window = onEdt(() -> GuiFactory.getPanel(fx));
            // No fallback tab titled "Feature ..." may appear in the window.
            assertFalse(tabs(window), tabs(window).contains("Feature "));
            DataBufferPanel buffer = first(window, DataBufferPanel.class);
            JSpinner capacity = first(buffer, JSpinner.class);
            assertTrue(first(buffer, JCheckBox.class).isSelected());
            assertEquals(40000, capacity.getValue());
            assertEquals(50000, ((SpinnerNumberModel) capacity.getModel()).getMaximum());
            assertEquals("0", field(buffer, "Spectra in buffer:"));
            socket.sent.reset();
            onEdt(() -> { capacity.setValue(45000); return null; });
            assertEquals(0x100832, sentWord(socket, 8));
            // The capacity message holds 0x100832 at bytes 8-11 and the new capacity 45000 at
            // bytes 24-27.
            assertEquals(45000, sentWord(socket, 24));

            AutoNullPanel autoNull = first(window, AutoNullPanel.class);
            List<JSpinner> values = all(autoNull, JSpinner.class);
            assertEquals(1000, values.get(0).getValue());
            assertEquals(65535.0, values.get(1).getValue());
            assertEquals("18", field(autoNull, "Maximum saturation value:"));
            socket.sent.reset();
            onEdt(() -> { values.get(0).setValue(900); return null; });
            click(autoNull, "Set");
            // Set sends two 64-byte messages. The first holds 0x1010B1 and 900. The second holds
            // 0x1010B0 and 65535, the second spinner's 65535.0 sent as an integer.
            assertEquals(0x1010B1, sentWord(socket, 8));
            assertEquals(900, sentWord(socket, 24));
            assertEquals(0x1010B0, sentWord(socket, 64 + 8));
            assertEquals(65535, sentWord(socket, 64 + 24));
        } finally {
            fx.close();
            device.close();
        }
    }

    @Test(timeout = 60000)
    public void lightSourcePanelShowsAndSetsTheVentanaLaser() throws Exception {
        assumeDisplay();
        System.setProperty("uniusb.devices", "stubs/devices");
        // With the property on stubs/devices, index 0 opens the Ventana described there.
        Ventana ventana = new Ventana(0);
        try {
            LightSourcePanel panel = first(onEdt(() -> GuiFactory.getPanel(ventana)), LightSourcePanel.class);
            JCheckBox enable = first(panel, JCheckBox.class);
            JSpinner intensity = first(panel, JSpinner.class);
            // ventana.txt: the laser (module 0, lamp 0) is off at 0.75
            assertFalse(enable.isSelected());
            assertEquals(0.75, intensity.getValue());
            // each set needs the device's ACK to its message; without it the panel shows an error
            assertTrue(noErrorDialog(() -> enable.doClick(0)));
            assertTrue(noErrorDialog(() -> intensity.setValue(0.5)));
        } finally {
            ventana.close();
        }
    }

    @Test(timeout = 60000)
    public void networkSourceAndGainPanelsOfArcoptixNetworkConnectAndSetTheGain() throws Exception {
        assumeDisplay();
        NetworkDevice device = new NetworkDevice(0, Paths.get("stubs/devices/arcoptix-network.txt"));
        new Thread(device).start();
        // the hub connection
        RecordingSocket socket = new RecordingSocket(device.getPort());
        ArcoptixNetwork arcoptix = new ArcoptixNetwork(new ArcoptixTransport(socket), "ARC0042");
        try {
            JPanel window = onEdt(() -> GuiFactory.getPanel(arcoptix));
            // The window has exactly these two tabs, in this order.
            assertEquals("[Network Source, Gain]", tabs(window));
            JSpinner gain = first(first(window, GainPanel.class), JSpinner.class);
            assertEquals(3, gain.getValue());
            onEdt(() -> { gain.setValue(5); return null; });
            // The gain set goes out as text ending in "1|9|0|5\r\n", where 5 is the new gain.
            assertTrue(socket.sent.toString("UTF-8").endsWith("1|9|0|5\r\n"));

            NetworkSourcePanel network = first(window, NetworkSourcePanel.class);
            assertEquals("Yes", field(network, "Connected:"));
            click(network, "Disconnect");
            assertEquals("No", field(network, "Connected:"));
            // Connect takes the address and port shown
            assertEquals("127.0.0.1", field(network, "Address:"));
            assertEquals(device.getPort(), first(network, JSpinner.class).getValue());
            click(network, "Connect");
            assertEquals("Yes", field(network, "Connected:"));
            // The gain read after reconnecting still gives 3.
            assertEquals(3, arcoptix.getGain());
        } finally {
            arcoptix.close();
            device.close();
        }
    }

    @Test(timeout = 60000)
    public void networkSourcePanelReconnectsRemora() throws Exception {
        assumeDisplay();
        NetworkDevice device = new NetworkDevice(0, Paths.get("stubs/devices/remora-network.txt"));
        new Thread(device).start();
        Remora remora = new Remora(new Socket("127.0.0.1", device.getPort()));
        try {
            JPanel window = onEdt(() -> GuiFactory.getPanel(remora));
            assertEquals("[Network Source, Wavelength Calibration, Stray Light Correction, "
                    + "Nonlinearity Correction, Thermo-Electric Control]", tabs(window));
            NetworkSourcePanel network = first(window, NetworkSourcePanel.class);
            assertEquals("127.0.0.1", field(network, "Address:"));
            assertEquals(device.getPort(), first(network, JSpinner.class).getValue());
            click(network, "Disconnect");
            assertEquals("No", field(network, "Connected:"));
            click(network, "Reconnect");
            assertEquals("Yes", field(network, "Connected:"));
            // read over the new connection
            assertEquals("REM00042", remora.getSerialNumber());
        } finally {
            remora.close();
            device.close();
        }
    }

    @Test
    public void nir256SetPointStepIsADifferenceInFahrenheitAndKelvin() throws Exception {
        assumeDisplay();
        Spectrometer s = only("nir256.txt", "");
        try {
            ThermoElectricPanel p = first(onEdt(() -> GuiFactory.getPanel(s)), ThermoElectricPanel.class);
            JComboBox<?> units = first(p, JComboBox.class);
            JSpinner setPoint = first(p, JSpinner.class);
            // the NIR's step is 0.1 °C
            onEdt(() -> { units.setSelectedIndex(1); return null; });
            assertEquals(0.18, ((SpinnerNumberModel) setPoint.getModel()).getStepSize().doubleValue(), 1e-9);
            onEdt(() -> { units.setSelectedIndex(2); return null; });
            assertEquals(0.1, ((SpinnerNumberModel) setPoint.getModel()).getStepSize().doubleValue(), 1e-9);
        } finally {
            s.close();
        }
    }

    @Test
    public void irradianceLoadAfterAFailedFirstReadShowsTheFactors() throws Exception {
        assumeDisplay();
        IrradianceCalibrationFactor factors = new IrradianceCalibrationFactor() {
            // The read counter makes only the first read throw; every later read returns two
            // factors.
            private int reads;
            public double[] getIrradianceCalibrationFactors() throws IOException {
                if (reads++ == 0) {
                    throw new IOException("no reply");
                }
                return new double[] {1.5, 2.25};
            }
            public void setIrradianceCalibrationFactors(double[] data) { }
            public double getCollectionArea() { return 0; }
            public void setCollectionArea(double data) { }
            public boolean hasCollectionArea() { return false; }
        };
        IrradianceCalibrationFactorPanel p = onEdt(() -> new IrradianceCalibrationFactorPanel(factors));
        // Load Factors reads again after the earlier failed read and fills the table.
        click(p, "Load Factors");
        JTable table = first(p, JTable.class);
        assertEquals(2, table.getRowCount());
        // Row 1, column 1 holds the second factor as the text "2.25".
        assertEquals("2.25", table.getValueAt(1, 1));
    }

    /** Factors that read as the given values, with the last values saved in saved[0]. */
    private static IrradianceCalibrationFactor factors(double[] values, double[][] saved) {
        return new IrradianceCalibrationFactor() {
            // Both directions clone, so the panel and the test never share an array.
            public double[] getIrradianceCalibrationFactors() { return values.clone(); }
            public void setIrradianceCalibrationFactors(double[] data) { saved[0] = data.clone(); }
            public double getCollectionArea() { return 0; }
            public void setCollectionArea(double data) { }
            public boolean hasCollectionArea() { return false; }
        };
    }

    @Test
    public void irradianceSaveWithoutEditsKeepsTheFactorsUnrounded() throws Exception {
        assumeDisplay();
        double[][] saved = new double[1][];
        IrradianceCalibrationFactorPanel p = onEdt(() -> new IrradianceCalibrationFactorPanel(
                factors(new double[] {1.23456, 0.004}, saved)));
        click(p, "Save Factors");
        // Factors saved without edits must match the read values exactly, not as rounded for
        // display.
        assertArrayEquals(new double[] {1.23456, 0.004}, saved[0], 0);
    }

    @Test
    public void irradianceTableScrollsToTheLastOfManyFactors() throws Exception {
        assumeDisplay();
        IrradianceCalibrationFactorPanel p = onEdt(() -> new IrradianceCalibrationFactorPanel(
                factors(new double[40], new double[1][])));
        JTable table = first(p, JTable.class);
        // The view is 40 rows high, so the scroll pane can reach the last factor.
        assertEquals(40 * table.getRowHeight(), first(p, JScrollPane.class).getViewport().getViewSize().height);
    }

    @Test(timeout = 60000)
    public void shaCalibrationNoticeStaysUpForTheEstimatedSeconds() throws Exception {
        assumeDisplay();
        // an adapter whose calibration is estimated at 10 s
        SHA sha = (SHA) Proxy.newProxyInstance(SHA.class.getClassLoader(), new Class<?>[] {SHA.class},
                (proxy, m, args) -> m.getName().equals("getCalibrationTime") ? 10.0 : null);
        SHACalibrationPanel p = onEdt(() -> new SHACalibrationPanel(sha));
        // Calibrate is clicked through invokeLater because it opens modal dialogs, which would
        // block the test thread.
        SwingUtilities.invokeLater(() -> button(p, "Calibrate").doClick(0));
        press("Continue");
        press("Continue");
        // The Discard dialog shows while the calibration runs. Half a second later the notice must
        // still be up: a showing dialog titled "Calibrate Hyper Adapter" with no buttons.
        AbstractButton discard = dialogButton("Discard");
        Thread.sleep(500);
        boolean noticeShowing = onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && "Calibrate Hyper Adapter".equals(((JDialog) w).getTitle())
                        && all(w, AbstractButton.class).isEmpty()) {
                    return true;
                }
            }
            return false;
        });
        // Discard is clicked before the assertion, so the dialogs close even when it fails.
        SwingUtilities.invokeLater(() -> discard.doClick(0));
        assertTrue(noticeShowing);
    }

    /** Waits for a showing dialog with the button of the given text and returns that button. */
    private static AbstractButton dialogButton(String text) throws Exception {
        // The search polls up to 100 times at 100 ms each, about 10 s, before it gives up.
        for (int i = 0; i < 100; i++) {
            AbstractButton found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (AbstractButton b : all(w, AbstractButton.class)) {
                            if (text.equals(b.getText())) {
                                return b;
                            }
                        }
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + text);
    }

    /** Presses the button of the given text in a showing dialog, once that dialog is there. */
    private static void press(String text) throws Exception {
        AbstractButton b = dialogButton(text);
        SwingUtilities.invokeLater(() -> b.doClick(0));
        // It waits until the pressed button stops showing, so the next press can't find the same
        // button again.
        while (onEdt(() -> b.isShowing())) {
            Thread.sleep(50);
        }
    }
}
