package com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*
 * Get temperature of motor controller
 */
public interface GetTemperature
{
	/**
	 * Get the temperature of the specified node.
	 * @param node target node
	 * @return temperature of device
	 * @exception IOException
	 */
	int getTemperature(Node node) throws IOException;
}
