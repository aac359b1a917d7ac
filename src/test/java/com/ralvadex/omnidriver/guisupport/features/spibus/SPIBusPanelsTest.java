/*
 * Checks that SPIBusPanel sends the hex typed into its sending area through an SPIBus and shows
 * the reply in its received area. The Bus double records each sent array and echoes it back until
 * its fail flag is set, after which every transfer throws IOException.
 */
package com.ralvadex.omnidriver.guisupport.features.spibus;

import static com.ralvadex.omnidriver.guisupport.GuiScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvadex.omnidriver.features.spibus.SPIBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The SPI bus panel sends the typed hex bytes and shows the reply of each transfer.
 */
public class SPIBusPanelsTest {

    /** A bus that records what is sent and echoes it, until it is told to fail. */
    static class Bus implements SPIBus {
        /**
         * Holds one copy per successful transfer, so its size counts transfers and stays 0 when
         * nothing is sent.
         */
        final List<byte[]> sent = new ArrayList<byte[]>();
        boolean fail;

        public byte[] getSPIBytes(byte[] dataOut, int numBytesToRead) throws IOException {
            if (fail) {
                throw new IOException("bus down");
            }
            // Cloned, so later changes to the panel's array cannot alter the record or the echoed
            // reply.
            sent.add(dataOut.clone());
            return dataOut.clone();
        }
    }

    private static void send(SPIBusPanel panel, String text) throws Exception {
        // Text area 1 is where bytes are typed, and area 0 (read in the tests) shows the reply.
        JTextArea sending = all(panel, JTextArea.class).get(1);
        onEdt(() -> { sending.setText(text); return null; });
        click(panel, "Send");
    }

    @Test
    public void failedTransferDoesNotLeaveThePreviousReply() throws Exception {
        assumeDisplay();
        Bus bus = new Bus();
        SPIBusPanel panel = onEdt(() -> new SPIBusPanel(bus));
        JTextArea received = all(panel, JTextArea.class).get(0);
        send(panel, "0A");
        // The echoed byte 0x0A is shown as lowercase "0x0a" followed by a space.
        assertEquals("0x0a ", received.getText());
        bus.fail = true;
        send(panel, "0B");
        // After the failed "0B" transfer the received area must no longer begin with the earlier
        // reply.
        assertFalse(received.getText().startsWith("0x0a"));
    }

    @Test
    public void textWithASpaceSendsNoBytes() throws Exception {
        assumeDisplay();
        Bus bus = new Bus();
        SPIBusPanel panel = onEdt(() -> new SPIBusPanel(bus));
        // Text containing a space must produce no transfer at all, so the recorded list stays
        // empty.
        send(panel, "AB CD");
        assertEquals(0, bus.sent.size());
    }
}
