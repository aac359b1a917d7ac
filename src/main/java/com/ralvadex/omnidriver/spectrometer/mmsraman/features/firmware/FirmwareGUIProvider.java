package com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface for Firmware upgrade related GUIs.
 */
public interface FirmwareGUIProvider extends Firmware, GUIProvider {

}
