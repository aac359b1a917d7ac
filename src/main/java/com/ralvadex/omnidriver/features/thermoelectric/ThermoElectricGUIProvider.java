/*
 * Joins the thermoelectric operations and GUI panel lookup into one type.
 */
package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ThermoElectricGUIProvider extends ThermoElectric, GUIProvider
{
	
}
