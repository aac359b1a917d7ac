package com.ralvadex.omnidriver.features.simulation;

import java.io.IOException;

/**
 * Optical and dark pixel counts are kept separately but set together in one call. Changing one
 * means passing the current value of the other.
 */
public interface SimulationProvider
{
    /**
     * Sets the number of pixels for both the optical and dark sections
     * of the detector.
     * <p>
     * @parameter new number of optical pixels
     * @parameter new number of dark (i.e. non-optical) pixels
     * @throws IOException for I/O errors with device
     */    
    public void setNumberOfPixels(int pixels, int dark) throws IOException;
    
    
    /**
     * Gets the number of pixels for the optical section
     * of the detector.
     * <p>
     * @return number of optical pixels
     */    
    public int getNumberOfPixels();


    /**
     * Gets the number of pixels for the dark (i.e. non-optical)
     * section of the detector.
     * <p>
     * @return number of dark pixels
     */    
    public int getNumberOfDarkPixels();
}
