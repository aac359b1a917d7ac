/*
 * Joins ExternalTemperature and GUIProvider into one type, which the LS-450 temperature
 * implementations declare.
 */
package com.ralvadex.omnidriver.features.externaltemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ExternalTemperatureGUIProvider extends ExternalTemperature, GUIProvider {
}
