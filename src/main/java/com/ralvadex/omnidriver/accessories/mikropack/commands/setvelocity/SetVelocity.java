/*
 * Contract for sending a V velocity value to one addressed node; may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetVelocity {
	public void setVelocity(Node address, int velocity) throws IOException;
}
