/*
 * Joins the shutter contract with GUIProvider so one object serves both roles.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface CCDShutterGUIProvider extends CCDShutter, GUIProvider {
   
}
