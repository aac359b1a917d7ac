/*
 * Joins the operation-status query and GUIProvider into one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetOperationStatusGUIProvider extends GetOperationStatus, GUIProvider {
}
