/*
 * Runs the Faulhaber command classes against a serial port whose replies come from a text file.
 * open() points UniRS232 at the file through the unirs232.device property and opens COM1, and each
 * test builds its own port this way. The first test checks that a position reply parses to an
 * integer and that version replies come back as text. It then checks that a rejected position
 * reply, a missing one and a non-numeric one each fail with their own exception. The second test
 * checks that moveAndWait ends with TimeoutException when the position never arrives.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWaitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

import org.junit.Test;

/**
 * Integer and string replies of the Faulhaber text protocol, and replies that don't come.
 */
public class FaulhaberReplyTest {

    private static UniRS232 open() throws IOException {
        // The property is set before the port is created and opened, so the file stands in for the
        // device on COM1.
        System.setProperty("unirs232.device", "src/test/resources/mikropack/replies.txt");
        UniRS232 port = new UniRS232();
        port.openPort("COM1");
        return port;
    }

    @Test
    public void repliesAreParsedAndBadOrMissingOnesFail() throws Exception {
        UniRS232 port = open();
        GetPositionImpl pos = new GetPositionImpl(port);
        GetVersionImpl ver = new GetVersionImpl(port);
        // X answers a position of -42. Version replies are passed through as text, including the
        // empty one for Y, while position replies must become integers.
        assertEquals(-42, pos.getPosition(Node.XAXIS()));
        assertEquals("F 3.2", ver.getVersion(Node.XAXIS()));
        assertEquals("", ver.getVersion(Node.YAXIS()));
        try {
            // Y's position reply is refused before any parsing, with an IOException carrying
            // "Invalid return value".
            pos.getPosition(Node.YAXIS());
            fail();
        } catch (IOException e) {
            assertEquals("Invalid return value", e.getMessage());
        }
        try {
            // SINGLE gets no reply at all, which gives a different IOException: "No Serial Data
            // Present".
            pos.getPosition(Node.SINGLE());
            fail();
        } catch (IOException e) {
            assertEquals("No Serial Data Present", e.getMessage());
        }
        try {
            // Z's reply gets as far as integer parsing and fails there, so the failure is a
            // NumberFormatException, not an IOException.
            pos.getPosition(Node.ZAXIS());
            fail();
        } catch (NumberFormatException e) {
        }
    }

    @Test(expected = TimeoutException.class)
    public void moveAndWaitTimesOutWhenThePositionIsNotReported() throws Exception {
        // The position is never reported, so the wait with argument 100 runs out and
        // TimeoutException is thrown.
        new MoveAndWaitImpl(open()).moveAndWait(Node.XAXIS(), 100);
    }
}
