/*
 * Answers the maximum-speed query by setting the inherited commandBase to GSP. It returns whatever
 * the inherited sendCommandIntResponse yields for the node, with no checking or scaling.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetMaximumSpeedImpl extends FaulhaberCommandIntegerResponse implements GetMaximumSpeedGUIProvider {
    public GetMaximumSpeedImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // This runs only after super(serPort) returns, so the base constructor never sees this
        // value.
        commandBase = new String("GSP");
    }

    public int getMaximumSpeed(Node node) throws IOException {
        return this.sendCommandIntResponse(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetMaximumSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
