/*
 * Combines the temperature query with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetTemperatureGUIProvider extends GetTemperature, GUIProvider
{
	;
}
