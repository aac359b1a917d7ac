package com.ralvadex.omnidriver.spectrometer.mmsraman.features.status;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Provides a GUI for the aspects of spectrometer status including LED 
 * operation and flash codes.
 */
public interface StatusGUIProvider
    extends Status, GUIProvider {
}
