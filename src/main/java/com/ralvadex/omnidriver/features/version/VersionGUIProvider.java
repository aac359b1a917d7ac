/*
 * Joins the version feature and GUI panel lookup into one type.
 */
package com.ralvadex.omnidriver.features.version;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface VersionGUIProvider extends Version, GUIProvider 
{

}
