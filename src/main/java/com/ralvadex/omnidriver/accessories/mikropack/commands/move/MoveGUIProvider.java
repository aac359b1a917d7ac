/*
 * Combines the move command with GUIProvider; it adds no members.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.move;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface MoveGUIProvider extends Move, GUIProvider
{
	;
}
