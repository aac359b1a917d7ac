package com.ralvadex.omnidriver.features.simulation;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Adds GUI methods to the Simulation Feature.
 */
public interface SimulationGUIProvider extends SimulationProvider, GUIProvider {

}
