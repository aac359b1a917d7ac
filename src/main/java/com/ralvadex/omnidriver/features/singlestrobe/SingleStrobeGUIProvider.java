package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Lets one object supply both strobe control and its GUI panel names.
 */
public interface SingleStrobeGUIProvider extends SingleStrobe, GUIProvider {
	// single strobe adds GUI methods to the SingleStrobe interface
}
