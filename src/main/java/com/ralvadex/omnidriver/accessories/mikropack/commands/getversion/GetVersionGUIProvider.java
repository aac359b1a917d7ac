/*
 * Combines the version query with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getversion;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetVersionGUIProvider extends GetVersion, GUIProvider
{
	;
}
