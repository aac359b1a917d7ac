/*
 * Declares the one query that reads a node's position as an int.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetPosition {
    public int getPosition(Node node) throws IOException;
}
