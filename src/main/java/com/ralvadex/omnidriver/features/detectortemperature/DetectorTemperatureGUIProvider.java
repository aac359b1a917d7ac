/*
 * Combines Celsius temperature reading with GUIProvider panel naming, adding nothing new.
 */
package com.ralvadex.omnidriver.features.detectortemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface DetectorTemperatureGUIProvider extends DetectorTemperature, GUIProvider
{
}
