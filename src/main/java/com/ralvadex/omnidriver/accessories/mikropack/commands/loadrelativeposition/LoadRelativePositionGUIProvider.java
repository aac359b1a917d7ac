/*
 * Combines the relative position load with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface LoadRelativePositionGUIProvider extends LoadRelativePosition, GUIProvider
{
	;
}
