/*
 * Issues PROGSEQ to a Node over a UniRS232 port. The constructor stores that text in the inherited
 * commandBase, and each beginProgrammingSequence call hands the node to the inherited
 * sendCommandOnly.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.TakesNoParameter;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class BeginProgrammingSequenceImpl
  extends FaulhaberCommandOnly implements BeginProgrammingSequenceGUIProvider, TakesNoParameter {
    
    public BeginProgrammingSequenceImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Set after super(serPort) returns, so the superclass constructor never sees this value.
        this.commandBase = new String("PROGSEQ");
    }


    public void beginProgrammingSequence(Node node) throws IOException {
        sendCommandOnly(node);
    }

    /**
     * A header line, then the constructor and the method, each written as name,JVM descriptor on
     * its own line.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nbeginProgrammingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
