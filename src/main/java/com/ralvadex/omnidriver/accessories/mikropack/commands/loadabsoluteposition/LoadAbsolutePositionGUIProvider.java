/*
 * Combines the absolute position load with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface LoadAbsolutePositionGUIProvider extends LoadAbsolutePosition, GUIProvider
{
	;
}
