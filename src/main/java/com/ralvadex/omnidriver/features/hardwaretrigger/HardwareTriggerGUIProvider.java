/*
 * Combines the HardwareTrigger operations with GUIProvider in one type.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface HardwareTriggerGUIProvider extends HardwareTrigger, GUIProvider {
}
