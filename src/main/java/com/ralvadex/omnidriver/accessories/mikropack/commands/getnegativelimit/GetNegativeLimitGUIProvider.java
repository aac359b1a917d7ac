/*
 * Joins the negative-limit query and GUIProvider into one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetNegativeLimitGUIProvider extends GetNegativeLimit, GUIProvider {
}
