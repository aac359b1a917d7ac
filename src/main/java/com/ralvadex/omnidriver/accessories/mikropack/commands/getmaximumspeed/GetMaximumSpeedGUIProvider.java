/*
 * Joins the maximum-speed query and GUIProvider into one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetMaximumSpeedGUIProvider extends GetMaximumSpeed, GUIProvider {
}
