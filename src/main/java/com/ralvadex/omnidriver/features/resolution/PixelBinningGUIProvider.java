/*
 * Joins the pixel binning operations and the GUI provider methods in one type.
 */
package com.ralvadex.omnidriver.features.resolution;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface PixelBinningGUIProvider extends PixelBinning, GUIProvider {
}
