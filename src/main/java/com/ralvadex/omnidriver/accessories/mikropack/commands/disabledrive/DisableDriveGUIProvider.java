/*
 * Merges DisableDrive with GUIProvider into one type for implementers.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface DisableDriveGUIProvider extends DisableDrive, GUIProvider {
}
