/*
 * Contract for reading a node's maximum speed as an int, which may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface GetMaximumSpeed {
    public abstract int getMaximumSpeed(Node node) throws IOException;
}
