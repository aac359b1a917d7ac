/*
 * Joins the bad-pixel operations with GUIProvider under one type.
 */
package com.ralvadex.omnidriver.features.badpixelremoval;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface BadPixelRemovalGUIProvider extends BadPixelRemoval, GUIProvider {

}
