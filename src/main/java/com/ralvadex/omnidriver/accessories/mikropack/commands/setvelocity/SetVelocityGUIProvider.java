/*
 * Joins the velocity contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetVelocityGUIProvider extends SetVelocity, GUIProvider {
}
