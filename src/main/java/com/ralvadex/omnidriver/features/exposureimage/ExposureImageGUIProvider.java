/*
 * Joins ExposureImage and GUIProvider into one type, which ExposureImageImpl implements to supply
 * both.
 */
package com.ralvadex.omnidriver.features.exposureimage;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ExposureImageGUIProvider extends ExposureImage, GUIProvider {
	
}
