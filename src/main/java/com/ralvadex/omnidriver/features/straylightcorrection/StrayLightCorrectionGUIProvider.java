package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * The common GUI provider interface for stray light correction.
 */
public interface StrayLightCorrectionGUIProvider extends StrayLightCorrection, GUIProvider
{

}
