/*
 * Declares reading and writing of calibration factors as a double array and of a single
 * collection-area value, plus a check for whether that area can be read.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import java.io.IOException;

public interface IrradianceCalibrationFactor {
    public double[] getIrradianceCalibrationFactors() throws IOException;

    public void setIrradianceCalibrationFactors(double[] data) throws IOException;

    public double getCollectionArea() throws IOException;

    public void setCollectionArea(double data) throws IOException;

    public boolean hasCollectionArea();

}
