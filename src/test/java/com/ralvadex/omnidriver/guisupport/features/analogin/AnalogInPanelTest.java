/*
 * Shows the analog input panel in a window, fed by a supplier that always returns 1.5. It checks
 * that periodic update refreshes the display from the event thread. statusTexts records, for each
 * status text the panel sends, whether it was sent on the event thread. The test polls that list
 * before asserting on it.
 */
package com.ralvadex.omnidriver.guisupport.features.analogin;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The analog input panel, shown in a window, on an input that reads 1.5 V. */
public class AnalogInPanelTest {

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    @Test
    public void autoUpdateRefreshesTheDisplayOnTheEventThread() throws Exception {
        assumeDisplay();
        AnalogInPanel p = onEdt(() -> {
            AnalogInPanel panel = new AnalogInPanel(() -> 1.5);
            JFrame f = new JFrame();
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return panel;
        });
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        statusTexts(p, onEventThread);
        click(p, "Enable Periodic Update:");
        // Polls at most 50 times, 100 ms apart (about 5 s), and stops at the first recorded status
        // text.
        for (int i = 0; i < 50 && onEventThread.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(false));
        // 1.5 shown with three decimals gives 1.500.
        assertEquals("1.500", onEdt(() -> first(p, JTextField.class).getText()));
    }
}
