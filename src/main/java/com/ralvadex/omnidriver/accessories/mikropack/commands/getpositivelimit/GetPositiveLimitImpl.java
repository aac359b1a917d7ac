/*
 * Reads a node's positive limit by sending the GPL command over the serial port given to the
 * constructor and returning the integer reply through the inherited integer-response code.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetPositiveLimitImpl extends FaulhaberCommandIntegerResponse implements GetPositiveLimitGUIProvider {

    public GetPositiveLimitImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Chooses GPL as the command text; it is set after super(serPort), so the base constructor
        // never sees it.
        commandBase = new String("GPL");
    }

    public int getPositiveLimit(Node node) throws IOException {
        return(sendCommandIntResponse(node));
    }

    /**
     * Names the constructor and getPositiveLimit with their JVM type descriptors; keep these in
     * step with the signatures.
     */
    private static String __extern__ =
    "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getPositiveLimit,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
