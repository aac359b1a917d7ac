/*
 * Plug-in for product 1 that adds no features of its own: the constructor only runs the base
 * detection check and does not use the USB interface.
 */
package com.ralvadex.omnidriver.plugin;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;

import java.io.IOException;

public class USB_ISS extends SpectrometerPlugIn
{
    public USB_ISS(USBSpectrometer spectrometer,
		   USBInterface usb) throws IOException
    {
	super(spectrometer, 1);
    }

    public GUIProvider [] getGUIFeatures() 
    {
	// An empty array, unlike the null that the Flame plug-ins return, so callers can iterate it
	// directly.
	return new GUIProvider[] {};
    };

    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/spectrometer/USBSpectrometer;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
        "getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n";

}
