/*
 * Sends the fixed command code HO to a chosen node through the serial port passed at construction.
 * The superclass send path does the work. Only the target address changes between calls.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetHomePositionImpl extends FaulhaberCommandOnly implements
		SetHomePositionGUIProvider {
	public SetHomePositionImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super(serPort) so the inherited command code holds HO before setHomePosition
		// can send it.
		commandBase = new String("HO");
	}
	
	public void setHomePosition(Node address) throws IOException {
		this.sendCommandOnly(address);
		}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetHomePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
