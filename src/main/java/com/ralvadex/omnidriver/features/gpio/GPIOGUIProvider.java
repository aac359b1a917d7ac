/*
 * Combines the GPIO operations with GUIProvider in one type.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GPIOGUIProvider extends GPIO, GUIProvider {
}
