package com.ralvadex.omnidriver.features.currentout;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * An interface that assures the CurrentOut features are provided and so are
 * the related GUIs.
 */
public interface CurrentOutGUIProvider extends CurrentOut, GUIProvider {

}
