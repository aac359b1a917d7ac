package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combines the HighGainMode interface with a GUI provider for controlling the
 * High Gain mode of a ZephIR spectrometers detector camera.
 * 
 */
public interface HighGainModeGUIProvider extends HighGainMode, GUIProvider
{

}
