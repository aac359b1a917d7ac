/*
 * Joins the ERROUT command contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetOutputErrorGUIProvider extends SetOutputError, GUIProvider {
}
