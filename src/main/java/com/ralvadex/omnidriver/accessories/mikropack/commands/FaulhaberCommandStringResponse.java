/*
 * Command whose reply is free text. sendCommandStringResponse sends the composed command line,
 * then getStringResponse reads up to maxLength bytes into the shared buffer. Unlike the integer
 * reader, it needs no terminator, and an empty read gives an empty string instead of an exception.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class FaulhaberCommandStringResponse extends FaulhaberCommandBase {

    public FaulhaberCommandStringResponse(UniRS232 serPort) throws IOException {
        super(serPort);
        // Calls setSerialPort again after the base constructor; it replaces the port only when the
        // port is open, and it resets lastReadTimeout to the default.
        setSerialPort(serPort);
        commandName = getCommandNameFromBundle(this);
        in = new byte[1000]; // byte array
    }

    public String getStringResponse(int maxLength, int waitTimeout) throws IOException {

        // The buffer grows to maxLength but never shrinks, so the 1000-byte buffer from the
        // constructor serves every smaller request.
        if (null == in || in.length < maxLength) {
            in = new byte[maxLength];
        }
        if (waitTimeout != lastReadTimeout) {
            lastReadTimeout = waitTimeout;
            serialPort.setReadTimeout(lastReadTimeout);
        }

        int bytesRead = serialPort.read(in, maxLength);

        if (bytesRead == 0) {
            return new String("");
        }
        // trim strips the CR LF and any surrounding spaces. Only the bytes read in this call are
        // decoded, so earlier replies left in the buffer are not included.
        return new String(in, 0, bytesRead, "US-ASCII").trim(); // return only the bytes read, no the entire buffer
    }

    public String getStringResponse(int maxLength) throws IOException {
        return getStringResponse(maxLength, defaultReadTimeout);
    }

    public String sendCommandStringResponse(Node node, int maxLength) throws IOException {
        if (node != null) {
            commandBuffer = node.toString() + commandBase + commandParameter + "\r";
            sendCommand(commandBuffer);
            return getStringResponse(maxLength);
        } else {
            throw new NullPointerException("Device node was null");
        }
    }
    private static String __extern__ = "__extern__\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "getStringResponse,(II)Ljava/lang/String;\n"
            + "getStringResponse,(I)Ljava/lang/String;\n"
            + "sendCommandStringResponse,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)Ljava/lang/String;\n";
}
