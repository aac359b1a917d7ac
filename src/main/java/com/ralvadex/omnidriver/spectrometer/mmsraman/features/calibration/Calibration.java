package com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration;

import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanCalibration;

import java.io.IOException;

/**
 * Provides common methods for getting a MMSRamanCalibration object
 * from the spectrometer to which this object is attached.
 *
 */
public interface Calibration {

    /**
     * Reads in Calibration information from Spectrometer.
     * @throws IOException if there are problems communicating with the spectrometer
    */

    public void readCalibrationFromSpectrometer() throws IOException;

     /**
     * Uploads a new Calibration to the Spectrometer.
     * @param cal the <code>MMSRamanCalibration</code> to upload to spectrometer
     * @throws IOException if there are problems communicating with the spectrometer
     */
    public void writeCalibrationToSpectrometer(MMSRamanCalibration cal) throws IOException;
    
     /**
     * Gets the LAST READ or WRITTEN Calibration from the spectrometer.
     * @return spectrometer's MMSRamanCalibration object
     */
    public MMSRamanCalibration getCalibration();
}
