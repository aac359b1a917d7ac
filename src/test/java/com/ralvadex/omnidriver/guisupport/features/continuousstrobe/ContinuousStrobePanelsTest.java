/*
 * Checks that changing the delay unit of the continuous strobe panel rescales the spinner without
 * changing the delay sent to the device. A dynamic proxy implements ContinuousStrobe: it records
 * every delay passed to setContinuousStrobeDelay and answers the limit and increment queries with
 * fixed values. The panel is built against this proxy, and its spinner and unit box are found by
 * type.
 */
package com.ralvadex.omnidriver.guisupport.features.continuousstrobe;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;

import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.Test;

/**
 * The continuous strobe panel against a stand-in strobe that records the delays it is sent.
 */
public class ContinuousStrobePanelsTest {

    @Test
    public void switchingTheUnitKeepsTheDelayTheUserSet() throws Exception {
        assumeDisplay();
        List<Integer> sent = new ArrayList<Integer>();
        // The proxy appends each delay set to sent, so the last entry is the most recent delay the
        // panel sent.
        ContinuousStrobe strobe = (ContinuousStrobe) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ContinuousStrobe.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "setContinuousStrobeDelay":
                        sent.add((Integer) args[0]);
                        return null;
                    case "getContinuousStrobeDelayMinimum":
                        return 1;
                    case "getContinuousStrobeDelayMaximum":
                        // A range of 1 to 60000000 leaves room for 5 ms expressed in microseconds.
                        return 60000000;
                    case "getContinuousStrobeDelayIncrement":
                        // Hands its argument back unchanged as the increment.
                        return args[0];
                    default:
                        // Other int methods return 0 because returning null from an int method
                        // would fail on unboxing.
                        return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        ContinuousStrobePanel panel = onEdt(() -> new ContinuousStrobePanel(strobe));
        JSpinner spinner = first(panel, JSpinner.class);
        JComboBox<?> units = first(panel, JComboBox.class);
        // 5 msec, then shown in usec
        onEdt(() -> { spinner.setValue(5); units.setSelectedIndex(0); return null; });
        // Selecting index 0 rescales 5 to 5000, a factor of 1000.
        assertEquals(5000, spinner.getValue());
        // Only the last delay is checked, because construction and the spinner edit may have sent
        // others earlier; 5000 µs is still 5 ms.
        assertEquals(Integer.valueOf(5000), sent.get(sent.size() - 1));
    }
}
