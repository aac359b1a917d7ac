/*
 * Sets up the inherited command-only base with a serial port and the fixed text GOHOSEQ.
 * runHomingSequence forwards the node to the inherited sendCommandOnly, and any IOException passes
 * to the caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class RunHomingSequenceImpl extends FaulhaberCommandOnly 
		implements RunHomingSequenceGUIProvider {
	
	public RunHomingSequenceImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super returns, so GOHOSEQ is in place before any call.
		commandBase = new String("GOHOSEQ");
	}
	
	public void runHomingSequence(Node node) throws IOException {
		sendCommandOnly(node);
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nrunHomingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
