/*
 * Sets up the inherited command-only base with a serial port and the fixed text RESET. resetNode
 * passes its node, named axis here, to the inherited sendCommandOnly without catching errors.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class ResetNodeImpl extends FaulhaberCommandOnly
		implements ResetNodeGUIProvider {

	public ResetNodeImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super returns, before any resetNode call can run.
		commandBase = new String("RESET");
	}

    public void resetNode(Node axis) throws IOException
    {
        sendCommandOnly(axis);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nresetNode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
