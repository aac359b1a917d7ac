/*
 * Combines the blocking move-and-wait command with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface MoveAndWaitGUIProvider extends MoveAndWait, GUIProvider
{
	;
}
