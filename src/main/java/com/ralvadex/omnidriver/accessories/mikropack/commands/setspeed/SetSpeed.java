/*
 * Contract for sending an SP speed value to one addressed node; may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetSpeed {
	public void setSpeed(Node address, int velocity) throws IOException;
}
