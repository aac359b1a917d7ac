package com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface for Laser Configuration GUIs.
 */
public interface LaserGUIProvider extends LaserProvider, GUIProvider {

}
