/*
 * Declares beginProgrammingSequence(Node), the single operation implementers provide; it may fail
 * with IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface BeginProgrammingSequence {
     void beginProgrammingSequence(Node node)
       throws IOException;
}
