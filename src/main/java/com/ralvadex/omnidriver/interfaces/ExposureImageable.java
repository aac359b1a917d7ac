/*
 * Declares access to two-dimensional CCD exposures. Listeners can be registered for new exposures
 * and for integration time changes. The last SpectrometerExposure and the CCD width and height can
 * be read. The device is switched between 1D and 2D modes by an int mode argument, and getters
 * report which mode is active.
 */
package com.ralvadex.omnidriver.interfaces;

import com.ralvadex.omnidriver.features.exposureimage.ExposureListener;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;

import java.io.IOException;

public interface ExposureImageable {
   abstract public void addExposureListener(ExposureListener exposureListener);

   abstract public void removeExposureListener(ExposureListener exposureListener);

   abstract public SpectrometerExposure getLastExposure();

   abstract public int getCcdWidth();

   abstract public int getCcdHeight();

   abstract public void set1DMode(int nMode) throws IOException;

   abstract public void set2DMode(int nMode) throws IOException;

   abstract public boolean has1DMode();

   abstract public int get2DintegrationTime();

   abstract public boolean is2DMode();

   abstract public boolean is1DMode();

   abstract public void addIntegrationTimeChangeListener(IntegrationTimeChangeListener aListener);

   abstract public void removeIntegrationTimeChangeListener(IntegrationTimeChangeListener aListener);
}
