package com.ralvadex.omnidriver.interfaces;

import java.io.IOException;

/**
 * Access to the POT values of a UV-VIS light source.
 */

public interface UV_VIS_LightSourceJAZCompatible
{
    public void setPowerUpPOTValues() throws IOException;
    public short[] getPOTValues() throws IOException;
    /**
     * Values are read back as shorts but written as ints.
     */
    public void setPOTValue(int index, int value) throws IOException;
}
