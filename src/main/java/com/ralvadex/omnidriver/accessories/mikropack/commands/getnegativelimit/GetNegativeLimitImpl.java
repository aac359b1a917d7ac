/*
 * Answers the negative-limit query by setting the inherited commandBase to GNL. It returns the int
 * from the inherited sendCommandIntResponse unchanged, so a negative or out-of-range value passes
 * straight through.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetNegativeLimitImpl extends FaulhaberCommandIntegerResponse implements GetNegativeLimitGUIProvider {
    public GetNegativeLimitImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // This runs only after super(serPort) returns, so the base constructor never sees this
        // value.
        commandBase = new String("GNL");
    }

    public int getNegativeLimit(Node node) throws IOException {
        return this.sendCommandIntResponse(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetNegativeLimit,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
