package com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;

import java.io.IOException;

/**
 * Uses the same M command as Move, followed by a wait. The timeout bounds only the wait, not the
 * send.
 */
public interface MoveAndWait
{
	/**
	 * Starts a move of the node and blocks until a response arrives in the
	 * receive buffer or the timeout elapses.
	 * 
	 * @param node target node
	 * @param timeout time to wait in milliseconds
	 * @exception IOException
	 * @exception TimeoutException
	 */
	void moveAndWait( Node node, long timeout ) throws IOException, TimeoutException;
}
