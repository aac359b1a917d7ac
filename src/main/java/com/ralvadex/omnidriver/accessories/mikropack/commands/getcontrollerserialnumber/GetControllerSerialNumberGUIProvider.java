/*
 * Joins the controller serial-number query with GUIProvider so that one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetControllerSerialNumberGUIProvider extends GetControllerSerialNumber, GUIProvider
   {
   }
