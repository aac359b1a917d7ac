/*
 * Contract for setting an addressed node's response mode to one of three integer constants.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

public interface SetResponseMode {
	/**
	 * The constants form the contiguous range 0 to 2 that the implementation checks mode against.
	 */
	public static final int RESPONSE_MODE_OFF = 0;
	public static final int RESPONSE_MODE_NOTIFY = 1;
	public static final int RESPONSE_MODE_ALL = 2;
	
	public void setResponseMode(Node address, int mode) throws IOException;
}
