package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Provides an interface to enable a I2C compliant device as an accessory to a
 * spectrometer via a console.
 * 
 */
public interface I2CBusGUIProvider extends I2CBus, GUIProvider {

}
