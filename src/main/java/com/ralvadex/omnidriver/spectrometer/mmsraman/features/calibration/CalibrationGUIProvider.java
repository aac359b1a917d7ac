package com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Provides a way to get a CalibrationGUI and access a MMSRamanCalibration object
 * associated with an MMSRamanSpectrometer
 *
 * @see com.ralvadex.omnidriver.interfaces.GUIProvider
 *
 */
public interface CalibrationGUIProvider extends Calibration, GUIProvider {
    
}
