package com.ralvadex.omnidriver.features.boardtemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A feature of the device that provides access to the on-board temperature sensor.
 */
public interface BoardTemperatureGUIProvider
   extends BoardTemperature, GUIProvider
{
}
