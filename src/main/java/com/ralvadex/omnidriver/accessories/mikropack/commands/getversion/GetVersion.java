package com.ralvadex.omnidriver.accessories.mikropack.commands.getversion;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Fetch version information from connected node.
 */
public interface GetVersion
{
	/**
	 * Get version information.
	 * @param node target node
	 * @return version
	 * @exception IOException
	 */
	public String getVersion( Node node ) throws IOException;
}
