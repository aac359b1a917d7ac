/*
 * Sends ANSW plus a numeric mode to a chosen node. The mode is range-checked first. It is stored
 * in the inherited commandParameter field and then sent through the superclass path.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetResponseModeImpl extends FaulhaberCommandOnly implements
		SetResponseModeGUIProvider {
	public SetResponseModeImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = new String("ANSW");
	}

public void setResponseMode(Node address, int mode) throws IOException {
	// A mode outside 0 to 2, such as 3 or -1, is silently ignored: nothing is sent and no
	// exception is thrown.
	if (mode >= RESPONSE_MODE_OFF && mode <= RESPONSE_MODE_ALL) {
		// The parameter goes into the shared field because sendCommandOnly takes only the address;
		// mode 1 becomes the text "1" and stays stored after the call.
		commandParameter = String.valueOf(mode);
		this.sendCommandOnly(address);
		}
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetResponseMode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
}
