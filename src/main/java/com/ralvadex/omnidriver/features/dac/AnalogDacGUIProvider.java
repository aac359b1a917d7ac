/*
 * Combines the analog DAC operations and GUI panel lookup in one type.
 */
package com.ralvadex.omnidriver.features.dac;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface AnalogDacGUIProvider extends AnalogDac, GUIProvider {
}
