/*
 * Contract for sending the home-position command to one addressed node; sending may throw
 * IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetHomePosition {
	public void setHomePosition(Node address) throws IOException;
}
