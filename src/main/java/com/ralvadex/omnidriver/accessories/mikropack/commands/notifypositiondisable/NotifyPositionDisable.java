package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/**
 * Turns off the position notification of the host system
 * 
 */
public interface NotifyPositionDisable {
	
	/**
	 * Acts on the given node only; callers must handle IOException.
	 */
	public void notifyPositionDisable(Node node) throws IOException;

}
