/*
 * Combines the enable-notification command with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NotifyPositionEnableGUIProvider extends NotifyPositionEnable, GUIProvider {

}
