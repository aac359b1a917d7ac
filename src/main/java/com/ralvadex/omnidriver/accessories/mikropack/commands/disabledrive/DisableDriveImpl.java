/*
 * Issues DI to a Node over a UniRS232 port. The constructor sets the inherited commandBase, and
 * disableDrive forwards the node to sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class DisableDriveImpl
  extends FaulhaberCommandOnly implements DisableDriveGUIProvider {
    
    public DisableDriveImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        this.commandBase = new String("DI");
    }

    public void disableDrive(Node node) throws IOException {
        // Any IOException from sendCommandOnly propagates unchanged, since nothing here catches
        // it.
        sendCommandOnly(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ndisableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
