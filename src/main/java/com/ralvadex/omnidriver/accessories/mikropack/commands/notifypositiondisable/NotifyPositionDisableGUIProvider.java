/*
 * Combines the disable-notification command with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NotifyPositionDisableGUIProvider extends NotifyPositionDisable, GUIProvider {

}
