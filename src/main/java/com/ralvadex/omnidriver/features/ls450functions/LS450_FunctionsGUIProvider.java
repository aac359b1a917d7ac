package com.ralvadex.omnidriver.features.ls450functions;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * Interface describing a <CODE>LS-450_Functions</CODE> object
 * with 
 * {@link com.ralvadex.omnidriver.features.ls450functions.LS450_Functions}
 * and 
 * {@link com.ralvadex.omnidriver.interfaces.GUIProvider}.
 * LS450 Functions give access to methods for retrieving and setting various 
 * LS-450 controller board settings and parameters.
 * GUIProvider gives access to a GUI application panel.
 * 
 */
public interface LS450_FunctionsGUIProvider
	extends LS450_Functions, GUIProvider
{

}
