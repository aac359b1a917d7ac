package com.ralvadex.omnidriver.features.autonulling;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

/**
*	A public interface for getting information related to Autonulling.
*
*
*/
public interface AutonullingGUIProvider extends Autonulling, GUIProvider {

}
