/*
 * Sets up the inherited command-only base with a serial port and the fixed command text NP.
 * notifyPositionEnable forwards the node to the inherited sendCommandOnly, and any IOException
 * passes to the caller unchanged.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class NotifyPositionEnableImpl extends FaulhaberCommandOnly
		implements NotifyPositionEnableGUIProvider {

	public NotifyPositionEnableImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super returns, so every instance carries NP from construction onward.
		commandBase = new String("NP");
	}

    public void notifyPositionEnable(Node node) throws IOException
    {
        sendCommandOnly(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nnotifyPositionEnable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
