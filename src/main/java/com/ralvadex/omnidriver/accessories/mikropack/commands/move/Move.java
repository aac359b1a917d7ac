package com.ralvadex.omnidriver.accessories.mikropack.commands.move;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*
 * Move to the position previously defined with relative or
 * absolute positioning mode.
 */
public interface Move
{
	/**
	 * move node
	 * @param node target node
	 * @exception IOException
	 */
	void move( Node node ) throws IOException;
}
