/*
 * Combines the light-source control methods with GUI panel lookup in one type.
 */
package com.ralvadex.omnidriver.features.uvvislightsource;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface UV_VIS_LightSourceGUIProvider extends UV_VIS_LightSource, GUIProvider { }
