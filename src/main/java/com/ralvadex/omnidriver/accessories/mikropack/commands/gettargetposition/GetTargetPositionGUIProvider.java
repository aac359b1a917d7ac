/*
 * Combines the target-position query with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetTargetPositionGUIProvider extends GetTargetPosition,GUIProvider {
}
