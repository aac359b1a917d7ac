package com.ralvadex.omnidriver.features.pluginprovider;

import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;

import java.io.IOException;

/**
 * Features related to detecting and working with Plugins.
 */
public interface PlugInProvider {
    /**
     * Returns an array of all installed plug-ins.
     *
     * @return array of installed plug-ins
     */
    public SpectrometerPlugIn[] getPlugIns() throws IOException;

    /**
     * Instructs the driver to initialize the list of currently attached plug-ins
     */
    public byte[] initializePlugIns() throws IOException;
    
    /**
     * Instructs the firmware to detect all currently attached plugins.
     */
    public void detectPlugIns() throws IOException;
    
    /**
     * @return true if a plug-in with the given id is attached
     */
    public boolean isPlugInDetected(int idNumber) throws IOException;

    /**
     * Returns number of plug-ins
     *
     * @return number of plug-ins currently attached to the spectrometer
     */
    public int getNumberOfPlugIns() throws IOException;
}
