/*
 * Combines the version queries with GUIProvider so that one type offers both.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface AdvancedVersionGUIProvider
extends AdvancedVersion, GUIProvider {

}
