/*
 * Issues EN to a Node over a UniRS232 port. The constructor stores the text in the inherited
 * commandBase, and enableDrive forwards the node to sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class EnableDriveImpl
  extends FaulhaberCommandOnly implements EnableDriveGUIProvider {
    
    public EnableDriveImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        this.commandBase = new String("EN");
    }

    public void enableDrive(Node node) throws IOException {
        sendCommandOnly(node);
    }

    /**
     * Lists the constructor and enableDrive with their JVM descriptors after a header line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nenableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
