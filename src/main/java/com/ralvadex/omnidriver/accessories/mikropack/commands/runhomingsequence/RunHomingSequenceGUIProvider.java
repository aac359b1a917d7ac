/*
 * Joins the homing sequence operation with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface RunHomingSequenceGUIProvider extends RunHomingSequence, GUIProvider {

}
