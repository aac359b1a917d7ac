/*
 * Issues DIPROG to a Node over a UniRS232 port. It sets the inherited commandBase and forwards
 * each disableProgram call to sendCommandOnly, and it also implements TakesNoParameter.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.TakesNoParameter;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class DisableProgramImpl
  extends FaulhaberCommandOnly implements DisableProgramGUIProvider, TakesNoParameter {
    
    public DisableProgramImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Set after super(serPort), so the superclass constructor runs before this command text is
        // in place.
        this.commandBase = "DIPROG";
    }


    public void disableProgram(Node node) throws IOException {
        sendCommandOnly(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ndisableProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n";
}
