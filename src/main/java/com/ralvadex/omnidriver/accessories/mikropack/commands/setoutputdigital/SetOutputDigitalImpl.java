/*
 * Sends the fixed command code DIGOUT to a chosen node through the serial port passed at
 * construction. The superclass send path does the work. Only the target address varies between
 * calls.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class SetOutputDigitalImpl extends FaulhaberCommandOnly implements
		SetOutputDigitalGUIProvider {
	public SetOutputDigitalImpl(UniRS232 serPort) throws IOException {
		super(serPort);
		// Set after super(serPort), so the inherited command code holds DIGOUT before any send.
		commandBase = new String("DIGOUT");
	}
	
	public void setOutputDigital(Node address) throws IOException {
		this.sendCommandOnly(address);
		}

	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetOutputDigital,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
