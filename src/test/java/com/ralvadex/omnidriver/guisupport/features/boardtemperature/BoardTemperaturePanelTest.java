/*
 * Shows the board temperature panel in a window, fed by a supplier that always returns 37.4. It
 * checks both the manual Update Now path and periodic update. For periodic update, statusTexts
 * records whether each status text came on the event thread, and the test polls that list before
 * asserting.
 */
package com.ralvadex.omnidriver.guisupport.features.boardtemperature;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The main board temperature panel, shown in a window, on a board that reads 37.4 °C. */
public class BoardTemperaturePanelTest {

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    /**
     * Builds, packs and shows the panel in one onEdt call. Every reading is 37.4, so each test
     * knows the exact text to expect.
     */
    private static BoardTemperaturePanel shown() throws Exception {
        return onEdt(() -> {
            BoardTemperaturePanel p = new BoardTemperaturePanel(() -> 37.4);
            JFrame f = new JFrame();
            f.add(p);
            f.pack();
            f.setVisible(true);
            return p;
        });
    }

    @Test
    public void updateNowShowsTheReadingWithAutoUpdateOff() throws Exception {
        assumeDisplay();
        BoardTemperaturePanel p = shown();
        click(p, "Update Now");
        // 37.4 shown with two decimals gives 37.40. The field is read directly, after click has
        // returned.
        assertEquals("37.40", first(p, JTextField.class).getText());
    }

    @Test
    public void autoUpdateRefreshesTheDisplayOnTheEventThread() throws Exception {
        assumeDisplay();
        BoardTemperaturePanel p = shown();
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        statusTexts(p, onEventThread);
        click(p, "Enable Periodic Update:");
        // Polls at most 50 times, 100 ms apart, until the first status text is recorded.
        for (int i = 0; i < 50 && onEventThread.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(false));
        assertEquals("37.40", onEdt(() -> first(p, JTextField.class).getText()));
    }
}
