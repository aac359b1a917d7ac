/*
 * Issues END to a Node over a UniRS232 port. The constructor sets the inherited commandBase, and
 * endProgramSequence hands the node to sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class EndProgramSequenceImpl
  extends FaulhaberCommandOnly implements EndProgramSequenceGUIProvider {
    
    public EndProgramSequenceImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        this.commandBase = new String("END");
    }

    public void endProgramSequence(Node node) throws IOException {
        // An IOException from the send reaches the caller, since it is declared here and not
        // caught.
        sendCommandOnly(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nendProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
