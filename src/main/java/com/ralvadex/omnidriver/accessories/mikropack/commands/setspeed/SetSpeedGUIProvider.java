/*
 * Joins the speed contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetSpeedGUIProvider extends SetSpeed, GUIProvider {
}
