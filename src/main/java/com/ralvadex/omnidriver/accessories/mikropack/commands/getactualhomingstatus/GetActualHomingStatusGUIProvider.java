/*
 * Joins the homing-status query with GUIProvider so that one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetActualHomingStatusGUIProvider extends GetActualHomingStatus, GUIProvider
   {
   }
