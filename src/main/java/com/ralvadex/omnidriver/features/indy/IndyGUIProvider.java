package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A GUI for working with Indy modules.
 *
 */
public interface IndyGUIProvider
	extends Indy, GUIProvider {
}
