/*
 * Declares one operation that acts on a given node and may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface RunHallHoming {
	
    public void runHallHoming(Node node) throws IOException;

}
