/*
 * Receives an ErrorCode together with a serial number passed as an int.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.constants.ErrorCode;

/**
 * Dispatches errors to listeners.
 */

public interface OmniDriverDispatchListener
{
    public void dispatchError(ErrorCode code, int serialNumber);
}
