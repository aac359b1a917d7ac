/*
 * Joins NetworkSource and GUIProvider into one type and adds no members of its own.
 */
package com.ralvadex.omnidriver.features.networksource;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NetworkSourceGUIProvider extends NetworkSource, GUIProvider{
    
}
