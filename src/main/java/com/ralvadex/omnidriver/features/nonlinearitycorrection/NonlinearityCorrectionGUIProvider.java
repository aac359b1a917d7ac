/*
 * Joins NonlinearityCorrectionProvider and GUIProvider into one type and declares nothing further.
 */
package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NonlinearityCorrectionGUIProvider extends NonlinearityCorrectionProvider, GUIProvider {
}
