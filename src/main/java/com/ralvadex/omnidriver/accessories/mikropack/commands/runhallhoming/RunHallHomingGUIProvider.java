/*
 * Joins the Hall homing operation with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface RunHallHomingGUIProvider extends RunHallHoming, GUIProvider {

}
