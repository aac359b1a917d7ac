package com.ralvadex.omnidriver.features.spectrumtype;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface which is used by classes implementing a way to change
 * spectrum types.
 *
 */
public interface SpectrumTypeSelectGUIProvider extends SpectrumTypeSelect, GUIProvider {
}
