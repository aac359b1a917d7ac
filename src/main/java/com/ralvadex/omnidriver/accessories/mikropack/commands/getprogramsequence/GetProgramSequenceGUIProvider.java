/*
 * Combines the program-sequence query with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetProgramSequenceGUIProvider extends GetProgramSequence,GUIProvider {
}
