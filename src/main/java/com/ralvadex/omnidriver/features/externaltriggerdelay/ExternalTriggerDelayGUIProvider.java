/*
 * Joins ExternalTriggerDelay and GUIProvider into the single type that ExternalTriggerDelayImpl
 * implements.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ExternalTriggerDelayGUIProvider extends ExternalTriggerDelay,
		GUIProvider {

}
