/*
 * Joins the multichannel provider and GUI provider contracts into one type.
 */
package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface  MultiChannelGUIProvider 

extends MultiChannelProvider, GUIProvider {
}
