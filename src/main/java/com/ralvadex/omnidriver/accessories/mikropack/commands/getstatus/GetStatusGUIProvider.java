/*
 * Combines the status query with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetStatusGUIProvider extends GetStatus,GUIProvider {
}
