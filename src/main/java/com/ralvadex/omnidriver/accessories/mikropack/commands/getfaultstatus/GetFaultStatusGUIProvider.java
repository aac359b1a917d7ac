/*
 * Joins the fault-status query and GUIProvider into one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetFaultStatusGUIProvider extends GetFaultStatus, GUIProvider {
}
