/*
 * Sets up the inherited command-only base with a serial port and the fixed text EEPSAV.
 * saveToEEPROM passes the node to the inherited sendCommandOnly, and any IOException reaches the
 * caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SaveToEEPROMImpl extends FaulhaberCommandOnly 
		implements SaveToEEPROMGUIProvider {

	public SaveToEEPROMImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super returns, so EEPSAV is in place before any call.
		commandBase = new String("EEPSAV");
	}

	public void saveToEEPROM(Node node) throws IOException {
		sendCommandOnly(node);
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsaveToEEPROM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";

}
