/*
 * Joins the network configuration operations and the GUI provider contract in one type.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface NetworkConfigureGUIProvider extends GUIProvider,NetworkConfigure
{
}
