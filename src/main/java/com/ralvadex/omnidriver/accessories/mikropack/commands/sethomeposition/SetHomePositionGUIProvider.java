/*
 * Joins the home-position contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetHomePositionGUIProvider extends SetHomePosition, GUIProvider {
}
