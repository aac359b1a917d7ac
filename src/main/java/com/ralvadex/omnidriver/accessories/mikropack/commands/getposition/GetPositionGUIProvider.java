/*
 * Combines the position query with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetPositionGUIProvider extends GetPosition,GUIProvider {
}
