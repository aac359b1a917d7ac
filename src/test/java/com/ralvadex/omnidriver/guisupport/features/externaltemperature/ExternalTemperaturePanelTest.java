/*
 * Shows the external temperature panel in a window, fed by a supplier that always returns 30.0. It
 * checks when the panel sends status texts. The shown helper builds the window and connects
 * statusTexts, which fills status with the texts sent and onEventThread with whether each one came
 * on the event thread. One test toggles the checkboxes and expects Update Now to send nothing; the
 * other expects periodic update to send exactly the formatted reading, on the event thread.
 */
package com.ralvadex.omnidriver.guisupport.features.externaltemperature;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/** The external temperature panel, shown in a window, on a probe that reads 30 °C. */
public class ExternalTemperaturePanelTest {

    /** The status texts the panel sends. */
    private List<String> status;

    /** Whether each status text was sent on the event thread. */
    private final List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    private ExternalTemperaturePanel shown() throws Exception {
        ExternalTemperaturePanel p = onEdt(() -> {
            ExternalTemperaturePanel panel = new ExternalTemperaturePanel(() -> 30.0);
            JFrame f = new JFrame();
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return panel;
        });
        // status is replaced on every call to shown, while onEventThread is the single
        // per-instance list that keeps collecting throughout the test.
        status = statusTexts(p, onEventThread);
        return p;
    }

    @Test
    public void updateNowAfterAutoUpdateIsUncheckedSendsNoStatusText() throws Exception {
        assumeDisplay();
        ExternalTemperaturePanel p = shown();
        // Checks periodic update, turns on status bar output, then unchecks periodic update,
        // leaving only Show in Status Bar checked.
        click(p, "Enable Periodic Update:");
        click(p, "Show in Status Bar:");
        click(p, "Enable Periodic Update:");
        // The half-second pause lets any update already under way finish before the list is
        // cleared.
        Thread.sleep(500);
        status.clear();
        click(p, "Update Now");
        // Update Now must send nothing here, even though Show in Status Bar is still checked.
        assertEquals("[]", status.toString());
    }

    @Test
    public void autoUpdateSendsTheStatusTextOnTheEventThread() throws Exception {
        assumeDisplay();
        ExternalTemperaturePanel p = shown();
        click(p, "Enable Periodic Update:");
        click(p, "Show in Status Bar:");
        for (int i = 0; i < 50 && onEventThread.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one text, with 30.0 shown to two decimals, must be sent within the poll window.
        assertEquals("[External temperature: 30.00C°]", status.toString());
        assertFalse(onEventThread.contains(false));
    }
}
