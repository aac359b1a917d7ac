/*
 * Joins the autonull settings contract with the GUI provider contract in one type.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public abstract interface AutoNullGUIProvider extends AutoNull, GUIProvider
{
}
