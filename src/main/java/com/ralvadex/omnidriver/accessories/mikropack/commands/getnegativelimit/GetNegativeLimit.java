/*
 * Contract for reading a node's negative limit as an int, which may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetNegativeLimit {
    public abstract int getNegativeLimit(Node node) throws IOException;
}
