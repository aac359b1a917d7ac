/*
 * Combines the speed query with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetSpeedGUIProvider extends GetSpeed,GUIProvider {
}
