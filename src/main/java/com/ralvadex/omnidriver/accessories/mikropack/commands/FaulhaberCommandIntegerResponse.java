/*
 * Command whose reply is a single integer. sendCommandIntResponse builds and sends the command
 * line, then getIntResponse reads up to 13 bytes and parses them. The reply must end in CR LF, and
 * the port timeout changes only when the requested wait differs from the one last set.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class FaulhaberCommandIntegerResponse extends FaulhaberCommandBase {

    public FaulhaberCommandIntegerResponse(UniRS232 serPort) throws IOException {
        super(serPort);
        commandName = getCommandNameFromBundle(this);

    }

    /**
     * Example: the reply "-42" followed by CR LF (5 bytes) passes the terminator check at indexes
     * 3 and 4 and parses to -42. A reply without CR LF, or one longer than 13 bytes and so cut
     * off, raises IOException; non-numeric text raises NumberFormatException.
     */
    public int getIntResponse(int waitTimeout) throws IOException {
        int retval = 0;

        if (null == in || in.length < maxIntegerLength) {
            in = new byte[maxIntegerLength];

        }

        if (waitTimeout != lastReadTimeout) {
            lastReadTimeout = waitTimeout;
            serialPort.setReadTimeout(lastReadTimeout);
        }

        int bytesRead = serialPort.read(in, maxIntegerLength);

        if (bytesRead == 0) {
            throw new IOException("No Serial Data Present");
        }

        // a valid response ends with CR LF
        if (bytesRead >= 2 && in[bytesRead - 2] == 13 && in[bytesRead - 1] == 10) {
            retval = new Integer(new String(in, 0, bytesRead, "US-ASCII").trim());
        } else {
            throw new IOException("Invalid return value");
        }
        return retval;
    }

    /**
     * Uses the 1000 ms default, which resets the port timeout if an earlier call chose another
     * value.
     */
    public int getIntResponse() throws IOException {
        return getIntResponse(defaultReadTimeout);
    }

    public int sendCommandIntResponse(Node node) throws IOException {
        if (node != null) {
            // Example: node X (1), commandBase XY and parameter 5 give 1XY5 followed by CR; with
            // Node.ALL the line becomes AllXY5.
            commandBuffer = node.toString() + commandBase + commandParameter + "\r";
            sendCommand(commandBuffer);
            return getIntResponse();
        } else {
            throw new NullPointerException("Device node was null");
        }
    }
    private static String __extern__ = "__extern__\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "getIntResponse,(I)I\n"
            + "getIntResponse,()I\n"
            + "sendCommandIntResponse,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
