/*
 * Fetches a node's program sequence by sending GPROGSEQ, reading the whole reply as one string,
 * and splitting it into lines.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandStringResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetProgramSequenceImpl extends FaulhaberCommandStringResponse implements
        GetProgramSequenceGUIProvider {

    public GetProgramSequenceImpl(UniRS232 serPort) throws IOException {
        super(serPort);
        // Sets the input buffer size to 1000 before any command is sent, because the reply can
        // span several lines.
        setInputBufferSize(1000);
        commandBase = new String("GPROGSEQ");
    }

    public String[] getProgramSequence(Node node) throws IOException {
        String resp = sendCommandStringResponse(node, 2000);
        // Splits on carriage returns, and String.split drops trailing empty entries, so "A\rB\r"
        // gives two lines and a reply without \r gives one.
        return resp.split("\r");
    }

    private static String __extern__ =
    "__extern__\n"
        + "<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\n"
        + "getProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)[Ljava/lang/String;\n";

}
