/*
 * Returns the class names of a feature's GUI classes as strings.
 */
package com.ralvadex.omnidriver.interfaces;

public interface GUIProvider {
    abstract public String[] getFeatureGUIClassnames();
}
