package com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Loads a relative target offset for a node. The motion itself is started by Move.
 */
public interface LoadRelativePosition
{
	/**
	 * Set target the specified position to move to.
	 * 
	 * @param node
	 * @param offset relative offset
	 * @exception IOException
	 */
	public void loadRelativePosition( Node node, int offset ) throws IOException;
}
