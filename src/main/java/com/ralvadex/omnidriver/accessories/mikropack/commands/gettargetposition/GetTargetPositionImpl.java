/*
 * Reads a node's target position by sending the TPOS command over the serial port given to the
 * constructor and returning the integer reply through the inherited integer-response code.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetTargetPositionImpl extends FaulhaberCommandIntegerResponse implements GetTargetPositionGUIProvider {

    public GetTargetPositionImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Chooses TPOS as the command text; it is set after super(serPort), so the base
        // constructor never sees it.
        commandBase = new String("TPOS");
    }

    public int getTargetPosition(Node node) throws IOException {
        return(sendCommandIntResponse(node));
    }

    /**
     * Names the constructor and getTargetPosition with their JVM type descriptors; keep these in
     * step with the signatures.
     */
    private static String __extern__ =
        "__extern__\n"
            + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
            + "getTargetPosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\n";
}
