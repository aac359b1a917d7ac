/*
 * Sends SP with an integer speed to a chosen node. The speed is first written into the inherited
 * commandParameter field, because the superclass send path takes only the address.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetSpeedImpl extends FaulhaberCommandOnly implements
		SetSpeedGUIProvider {
	public SetSpeedImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		commandBase = new String("SP");
	}

public void setSpeed(Node address, int velocity) throws IOException {
	// There is no range check, so any int passes through as decimal text; for example, -250
	// becomes "-250".
	commandParameter = String.valueOf(velocity);
	this.sendCommandOnly(address);
	}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\n";
}
