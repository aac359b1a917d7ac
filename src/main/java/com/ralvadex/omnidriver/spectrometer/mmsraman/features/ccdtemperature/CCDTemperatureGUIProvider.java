/*
 * Joins the CCD temperature contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface CCDTemperatureGUIProvider extends CCDTemperature, GUIProvider {
   
}
