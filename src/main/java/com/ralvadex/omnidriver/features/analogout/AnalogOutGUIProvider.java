package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * AnalogOutGUIProvider.java
 * This is a composite interface of AnalogOut and GUI Provider
 */
public interface AnalogOutGUIProvider extends AnalogOut, GUIProvider {
}
