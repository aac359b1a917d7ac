package com.ralvadex.omnidriver.features.stopspectrum;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
* The common GUI provider interface for the StopSpectrum feature.
*/
public interface StopSpectrumGUIProvider extends StopSpectrum, GUIProvider
{

}
