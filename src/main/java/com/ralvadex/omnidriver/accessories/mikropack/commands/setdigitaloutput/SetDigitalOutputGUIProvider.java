/*
 * Joins the digital-output contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SetDigitalOutputGUIProvider extends SetDigitalOutput, GUIProvider {
}
