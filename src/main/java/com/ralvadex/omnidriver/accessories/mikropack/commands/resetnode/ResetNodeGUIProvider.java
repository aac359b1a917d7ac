/*
 * Joins the reset operation with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ResetNodeGUIProvider extends ResetNode, GUIProvider {

}
