/*
 * Declares clearDigitalOutput(Node), the single operation implementers provide; it may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface ClearDigitalOutput {
     void clearDigitalOutput(Node node)
       throws IOException;
}
