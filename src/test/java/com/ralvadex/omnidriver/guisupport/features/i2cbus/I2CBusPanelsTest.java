/*
 * Checks how the I2C panel handles a send field that contains a space. A dynamic proxy implements
 * I2CBus, records the byte array of every setI2CBytes call and answers any other call with null.
 * The test puts "0a 1b" in the text area beside the Send (Hex) button, clicks it and expects
 * nothing to have been sent.
 */
package com.ralvadex.omnidriver.guisupport.features.i2cbus;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;

import com.ralvadex.omnidriver.features.i2cbus.I2CBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The I2C bus panel against a stand-in bus that records the bytes it is sent.
 */
public class I2CBusPanelsTest {

    @Test
    public void aSpaceInTheSendFieldSendsNoWrongBytes() throws Exception {
        assumeDisplay();
        List<String> sent = new ArrayList<String>();
        I2CBus bus = (I2CBus) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { I2CBus.class }, (proxy, method, args) -> {
                    if (method.getName().equals("setI2CBytes")) {
                        // Only the third argument, the byte array, is recorded, as its
                        // Arrays.toString form.
                        sent.add(Arrays.toString((byte[]) args[2]));
                        return 8;
                    }
                    return null;
                });
        I2CPanel panel = onEdt(() -> new I2CPanel(bus));
        // Looks only in the container of the Send (Hex) button, so any other text area in the
        // panel is not picked up.
        JTextArea field = first(button(panel, "Send (Hex)").getParent(), JTextArea.class);
        onEdt(() -> { field.setText("0a 1b"); return null; });
        click(panel, "Send (Hex)");
        // An empty list means setI2CBytes was never called for this input.
        assertEquals("[]", sent.toString());
    }
}
