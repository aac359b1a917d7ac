/*
 * Sends the fixed command code ERROUT to a chosen node through the serial port passed at
 * construction. The superclass send path does the work. Only the target address varies.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetOutputErrorImpl extends FaulhaberCommandOnly implements
		SetOutputErrorGUIProvider {
	public SetOutputErrorImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super(serPort), so the inherited command code holds ERROUT before any send.
		commandBase = new String("ERROUT");
	}
	
	public void setOutputError(Node address) throws IOException {
		this.sendCommandOnly(address);
		}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetOutputError,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
