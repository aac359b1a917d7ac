/*
 * Joins the EEPROM save operation with GUIProvider in one interface type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface SaveToEEPROMGUIProvider extends SaveToEEPROM, GUIProvider  {
	

}
