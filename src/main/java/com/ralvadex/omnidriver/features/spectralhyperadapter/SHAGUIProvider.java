/*
 * Combines the SHA operations with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.features.spectralhyperadapter;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SHAGUIProvider extends SHA, GUIProvider {

}
