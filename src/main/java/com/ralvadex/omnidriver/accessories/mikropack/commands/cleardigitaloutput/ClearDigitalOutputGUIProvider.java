/*
 * Joins ClearDigitalOutput with GUIProvider so one type offers both contracts.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface ClearDigitalOutputGUIProvider
  extends ClearDigitalOutput,
  GUIProvider
{
}
