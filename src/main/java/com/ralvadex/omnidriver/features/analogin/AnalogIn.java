package com.ralvadex.omnidriver.features.analogin;

import java.io.IOException;

/**
 * The interface for the Analog In USB feature.
 *
 */

public interface AnalogIn {

    /**
     * Returns the voltage seen on the Analog In port.
     *
     * @return the voltage
     *
     * @exception IOException
     */
    public double getVoltageIn() throws IOException;


}
