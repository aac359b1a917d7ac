package com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Reads the current velocity of a single node as an integer.
 */
public interface GetVelocity
{
	/**
	 * get velocity of motor position
	 * @param node target node
	 * @return velocity
	 * @exception IOException
	 */
	int getVelocity( Node node ) throws IOException;
}
