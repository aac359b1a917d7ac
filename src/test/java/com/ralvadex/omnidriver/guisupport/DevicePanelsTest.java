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
import java.nio.file.Paths;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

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
