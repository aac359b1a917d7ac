/*
 * Declares endProgramSequence(Node), the one operation implementers provide, which may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface EndProgramSequence {
     void endProgramSequence(Node node)
       throws IOException;
}
