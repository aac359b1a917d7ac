package com.ralvadex.omnidriver.features.throughput;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface that identifies the GUI associated with a feature.
 * 
 */
public interface ThroughputGUIProvider extends Throughput, GUIProvider {
    // Empty for now.
}
