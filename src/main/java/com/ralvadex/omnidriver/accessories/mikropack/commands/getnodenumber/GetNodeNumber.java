/*
 * Contract for reading a node number as an int, which may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetNodeNumber {
    public abstract int getNodeNumber(Node node) throws IOException;
}
