/*
 * Joins the controller-type query with GUIProvider so that one type offers both.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetControllerTypeGUIProvider extends GetControllerType, GUIProvider
   {
   }
