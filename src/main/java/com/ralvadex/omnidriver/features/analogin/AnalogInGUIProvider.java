package com.ralvadex.omnidriver.features.analogin;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * AnalogInGUIProvider.java A composite interface of AnalogIn and GUI
 * Provider.
 *
 */
public interface AnalogInGUIProvider extends AnalogIn,
	GUIProvider {
}
