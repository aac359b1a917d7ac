/*
 * Contract to open and close a CCD shutter and to report its state as a flag or a byte.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter;

public interface CCDShutter {

    public byte getShutterState();

    public boolean isShutterOpen();

    public void openShutter() throws java.io.IOException;

    public void closeShutter() throws java.io.IOException;
}
