/*
 * Combines the velocity query with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetVelocityGUIProvider extends GetVelocity, GUIProvider
{
	;
}
