package com.ralvadex.omnidriver.features.gain;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * An interface that combines the GainInterface interface and
 * the GUIProvider interface.
 */
public interface GainGUIProvider extends GainInterface, GUIProvider {}
