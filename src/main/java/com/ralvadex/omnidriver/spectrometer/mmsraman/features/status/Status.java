package com.ralvadex.omnidriver.spectrometer.mmsraman.features.status;

/**
 * Status feature of the spectrometer, giving the descriptions of its LED flash codes.
 */
public interface Status {
    /**
     * Returns the LED flash codes that describe spectrometer status.
     */
    public String[] getLEDFlashCodes();
}
