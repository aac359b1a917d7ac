/*
 * Returns an array of GUIProvider objects for a feature's graphical interface.
 */
package com.ralvadex.omnidriver.interfaces;

public interface FeatureProvider {
    abstract public GUIProvider[] getGUIFeatures();
}
