/*
 * Declares the one query that reads a node's positive limit as an int.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetPositiveLimit {
    public int getPositiveLimit(Node node) throws IOException;
}
