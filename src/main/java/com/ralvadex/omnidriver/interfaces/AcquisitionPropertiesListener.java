/*
 * Callback with no arguments, signalling that acquisition properties have changed.
 */
package com.ralvadex.omnidriver.interfaces;

public interface AcquisitionPropertiesListener {

    public void acquisitionPropertiesChange();
}
