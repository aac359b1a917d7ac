/*
 * Answers the node-number query by setting the inherited commandBase to GNODEADR. It returns the
 * int from the inherited sendCommandIntResponse as is, with no range check.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetNodeNumberImpl extends FaulhaberCommandIntegerResponse implements GetNodeNumberGUIProvider {
    public GetNodeNumberImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // This runs only after super(serPort) returns, so the base constructor never sees this
        // value.
        commandBase = new String("GNODEADR");
    }

    public int getNodeNumber(Node node) throws IOException {
        return this.sendCommandIntResponse(node);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetNodeNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
