/*
 * Joins the SPI transfer call with the GUI panel lookup in one interface.
 */
package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SPIBusGUIProvider extends SPIBus, GUIProvider
{

}
