/*
 * Declares the one query that reads a node's speed as an int.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetSpeed {
    public int getSpeed(Node node) throws IOException;
}
