package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
 * A general interface for implementing classes that provides access
 * to control the strobe mechanism on ralvadex spectrometers.
 *
 */
public interface ContinuousStrobeGUIProvider
  extends ContinuousStrobe, GUIProvider
{
}
