/*
 * Combines the positive-limit query with the GUIProvider contract in one type.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit;

import com.ralvadex.omnidriver.interfaces.GUIProvider;

public interface GetPositiveLimitGUIProvider extends GetPositiveLimit,GUIProvider {
}
