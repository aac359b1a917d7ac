/*
 * Issues CO to a Node over a UniRS232 port. The constructor fills the inherited commandBase, and
 * clearDigitalOutput passes the node straight to sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.TakesNoParameter;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class ClearDigitalOutputImpl 
extends FaulhaberCommandOnly implements ClearDigitalOutputGUIProvider, TakesNoParameter {

	public ClearDigitalOutputImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Must come after super(serPort), because Java runs the superclass constructor first; only
		// calls made after construction see CO.
		this.commandBase = new String("CO");
	}

	public void clearDigitalOutput(Node node) throws IOException {
		sendCommandOnly(node);
	}

	/**
	 * A header line, then one name,descriptor pair per line for each member.
	 */
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nclearDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
