/*
 * Joins the raw USB operations and the GUI provider methods in one type.
 */
package com.ralvadex.omnidriver.features.rawusb;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface RawUsbGUIProvider extends RawUSB, GUIProvider 
{	
}
