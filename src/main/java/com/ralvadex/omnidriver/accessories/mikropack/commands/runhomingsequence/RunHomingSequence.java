/*
 * Declares a single operation that acts on a given node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface RunHomingSequence {

    public void runHomingSequence(Node node) throws IOException;

}
