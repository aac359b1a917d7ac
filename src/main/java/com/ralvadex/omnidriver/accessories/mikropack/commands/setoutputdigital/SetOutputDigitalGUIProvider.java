/*
 * Joins the DIGOUT command contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetOutputDigitalGUIProvider extends SetOutputDigital, GUIProvider {
}
