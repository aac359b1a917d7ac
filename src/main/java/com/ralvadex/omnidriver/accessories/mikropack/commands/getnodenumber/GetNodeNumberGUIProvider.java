/*
 * Joins the node-number query and GUIProvider into one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetNodeNumberGUIProvider extends GetNodeNumber, GUIProvider {
}
