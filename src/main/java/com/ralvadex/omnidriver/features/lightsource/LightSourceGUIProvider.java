package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface for light source implementations that come with a GUI
 *
 */
public interface LightSourceGUIProvider extends LightSource,GUIProvider {

}
