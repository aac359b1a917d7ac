/*
 * Contract for sending the ERROUT command to one addressed node; may throw IOException.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetOutputError {
	public void setOutputError(Node address) throws IOException;
}
