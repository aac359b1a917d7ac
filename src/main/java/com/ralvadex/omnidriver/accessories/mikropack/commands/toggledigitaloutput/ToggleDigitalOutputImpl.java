/*
 * Sends the toggle-digital-output command to a node by reusing the send-without-reply path of the
 * FaulhaberCommandOnly parent, with the command base set to "TO".
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

/**
 * Implementation of methods in the ToggleDigitalOutput interface.
 *
 * @see ToggleDigitalOutput
 */

public class ToggleDigitalOutputImpl extends FaulhaberCommandOnly implements ToggleDigitalOutputGUIProvider {

    /**
    * Constructor
    *
    */
    public ToggleDigitalOutputImpl(UniRS232 serPort) throws IOException {
        // Java requires the super call first, so the port reaches the parent before the command
        // text is set.
        super(serPort);
        // The inherited commandBase holds the command text that the parent sends.
        commandBase = new String("TO");
    }

    public void toggleDigitalOutput(Node node) throws IOException {
        // No value is returned, and a failed send surfaces as an IOException.
        sendCommandOnly(node);
    }

    private static String __extern__ = 
          "__extern__\n" +
            "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n" +
            "toggleDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
