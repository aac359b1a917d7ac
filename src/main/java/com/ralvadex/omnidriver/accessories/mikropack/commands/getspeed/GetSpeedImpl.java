/*
 * Reads a node's speed by sending the GSP command over the serial port given to the constructor
 * and returning the integer reply through the inherited integer-response code.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetSpeedImpl extends FaulhaberCommandIntegerResponse implements GetSpeedGUIProvider {

    public GetSpeedImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Chooses GSP as the command text; it is set after super(serPort), so the base constructor
        // never sees it.
        commandBase = new String("GSP");
    }

    public int getSpeed(Node node) throws IOException {
        return(sendCommandIntResponse(node));
    }

    /**
     * Names the constructor and getSpeed with their JVM type descriptors; keep these in step with
     * the signatures.
     */
    private static String __extern__ =
        "__extern__\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "getSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
