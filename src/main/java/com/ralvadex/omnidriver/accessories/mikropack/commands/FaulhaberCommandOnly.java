/*
 * Command that is sent without reading any reply: sendCommandOnly writes the node text,
 * commandBase, commandParameter and CR through the base send helper.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class FaulhaberCommandOnly extends FaulhaberCommandBase {

    public FaulhaberCommandOnly(UniRS232 serPort) throws IOException {
        super(serPort);
        commandName = getCommandNameFromBundle(this);
        in = new byte[25]; // byte array
    }

    /**
     * A null node throws NullPointerException before anything is written to the port.
     */
    public void sendCommandOnly(Node node) throws IOException {
        if (node != null) {
            commandBuffer = node.toString() + commandBase + commandParameter + "\r";
            sendCommand(commandBuffer);
        } else {
            throw new NullPointerException("Device node was null");
        }
    }
    private static String __extern__ = "__extern__\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "sendCommandOnly,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
