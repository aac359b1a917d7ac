package com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Joins the command with GUIProvider so one object serves both roles.
 */
public interface SetResponseModeGUIProvider extends SetResponseMode, GUIProvider {
}
