/*
 * Event listener told, for a given Spectrometer, when its acquisitions should pause and when they
 * should resume.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.util.EventListener;

public interface AcquisitionListener extends EventListener {

    abstract public void pauseSpectrometerAcquisitions(Spectrometer spec);

    abstract public void resumeSpectrometerAcquisitions(Spectrometer spec);

}
