package com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Combination of the GUIProvider interface and the ToggleDigitalOutput
 * interface.
 *
 * @see com.ralvadex.omnidriver.interfaces.GUIProvider
 * @see ToggleDigitalOutputImpl
 */


public interface ToggleDigitalOutputGUIProvider extends ToggleDigitalOutput, GUIProvider {
}
