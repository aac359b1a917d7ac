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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvadex.omnidriver.guisupport.features.gain.GainPanel;
import com.ralvadex.omnidriver.guisupport.features.lightsource.LightSourcePanel;
import com.ralvadex.omnidriver.guisupport.features.networksource.NetworkSourcePanel;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixNetwork;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;
import com.ralvadex.omnidriver.spectrometer.remora.Remora;
import com.ralvadex.omnidriver.spectrometer.ventana.Ventana;
import com.ralvadex.stubs.NetworkDevice;

import java.awt.Window;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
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

    /** The titles of the tabs of a features window. */
    private static String tabs(JPanel window) {
        JTabbedPane pane = first(window, JTabbedPane.class);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabCount(); i++) {
            titles.add(pane.getTitleAt(i));
        }
        return titles.toString();
    }

    /**
     * Works the action on the event dispatch thread and tells whether it raised no error dialog
     * (looked for from within the dialog's own event loop, so a dialog can't block the test).
     */
    private static boolean noErrorDialog(Runnable action) throws Exception {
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

    @Test(timeout = 60000)
    public void lightSourcePanelShowsAndSetsTheVentanaLaser() throws Exception {
        assumeDisplay();
        System.setProperty("uniusb.devices", "stubs/devices");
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
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // the hub connection, keeping a copy of what is sent to the device
        Socket socket = new Socket("127.0.0.1", device.getPort()) {
            public OutputStream getOutputStream() throws IOException {
                return new FilterOutputStream(super.getOutputStream()) {
                    public void write(int b) throws IOException {
                        sent.write(b);
                        out.write(b);
                    }
                };
            }
        };
        ArcoptixNetwork arcoptix = new ArcoptixNetwork(new ArcoptixTransport(socket), "ARC0042");
        try {
            JPanel window = onEdt(() -> GuiFactory.getPanel(arcoptix));
            assertEquals("[Network Source, Gain]", tabs(window));
            JSpinner gain = first(first(window, GainPanel.class), JSpinner.class);
            assertEquals(3, gain.getValue());
            onEdt(() -> { gain.setValue(5); return null; });
            assertTrue(sent.toString("UTF-8").endsWith("1|9|0|5\r\n"));

            NetworkSourcePanel network = first(window, NetworkSourcePanel.class);
            assertEquals("Yes", field(network, "Connected:"));
            click(network, "Disconnect");
            assertEquals("No", field(network, "Connected:"));
            // Connect takes the address and port shown
            assertEquals("127.0.0.1", field(network, "Address:"));
            assertEquals(device.getPort(), first(network, JSpinner.class).getValue());
            click(network, "Connect");
            assertEquals("Yes", field(network, "Connected:"));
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
}
