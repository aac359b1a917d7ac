/*
 * Declares one operation that acts on a given node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface ResetNode {
	
    public void resetNode(Node node) throws IOException;

}
