package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A wavelength calibration feature that can be shown in the GUI.
 */
public interface WavelengthCalibrationGUIProvider extends WavelengthCalibrationProvider, GUIProvider
{
}
