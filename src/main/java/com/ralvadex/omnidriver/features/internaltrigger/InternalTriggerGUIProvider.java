/*
 * Combines internal trigger control with GUIProvider so one object supplies its panel.
 */
package com.ralvadex.omnidriver.features.internaltrigger;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface InternalTriggerGUIProvider extends InternalTrigger, GUIProvider {
}
