/*
 * Joins the saturation threshold operations and the GUI provider methods in one type.
 */
package com.ralvadex.omnidriver.features.saturationthreshold;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SaturationThresholdGUIProvider extends SaturationThreshold, GUIProvider {
}
