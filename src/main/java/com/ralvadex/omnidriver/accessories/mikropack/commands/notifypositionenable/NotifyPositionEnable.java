package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Informs the host system that the position window has been entered
 * 
 */
public interface NotifyPositionEnable {

	/**
	 * Acts on the given node only; callers must handle IOException.
	 */
	public void notifyPositionEnable(Node node) throws IOException;

}
