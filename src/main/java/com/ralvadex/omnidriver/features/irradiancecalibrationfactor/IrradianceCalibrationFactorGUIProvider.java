package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface extending
 * {@link com.ralvadex.omnidriver.features.irradiancecalibrationfactor.IrradianceCalibrationFactor}
 * and 
 * {@link com.ralvadex.omnidriver.interfaces.GUIProvider}.
 * IrradianceCalibrationFactor allows irradiance calibration constants to 
 * be accessed from a spectrometer's EEPROM memory address. GUIProvider gives access to a 
 * spectrometer's graphical controls.
 * 
 * 
 */
public interface IrradianceCalibrationFactorGUIProvider
	extends IrradianceCalibrationFactor, GUIProvider
{
	
}
