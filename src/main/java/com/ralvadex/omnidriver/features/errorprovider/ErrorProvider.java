/*
 * Registers listeners for error dispatch; implementations pass each raised code and number to
 * every registered listener.
 */
package com.ralvadex.omnidriver.features.errorprovider;

import com.ralvadex.omnidriver.interfaces.OmniDriverDispatchListener;

/**
 * Provide errors 
 */
public interface ErrorProvider
{

	public void addOmniDriverDispatchListener(OmniDriverDispatchListener oDDL);

	public void removeOmniDriverDispatchListener(OmniDriverDispatchListener oDDL);
}
