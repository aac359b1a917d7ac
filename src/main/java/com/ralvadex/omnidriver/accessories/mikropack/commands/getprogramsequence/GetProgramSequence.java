/*
 * Declares the one query that returns a node's program sequence as lines of text.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetProgramSequence {
    public String[] getProgramSequence(Node node) throws IOException;
}
