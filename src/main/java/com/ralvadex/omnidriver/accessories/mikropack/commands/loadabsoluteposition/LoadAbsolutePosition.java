package com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*
 * Set position absolute
 * 
 */
public interface LoadAbsolutePosition
{
	/**
	 * Set target the specified position to move to.
	 * 
	 * @param node
	 * @param position
	 * @exception IOException
	 */
	public void loadAbsolutePosition( Node node, int position ) throws IOException;
}
