package com.ralvadex.omnidriver.features.simulation;

import java.io.IOException;

/**
 * Provides methods typically added to a spectrometer driver object only during simulation.
 */
public interface SimulationProvider {
	/**
	 * Allows calling code to set the number of pixels to whatever it wants during
	 * the simulation.
	 */
	public void setNumberOfPixels(int nbrPixels, int nbrDarkPixels) throws IOException;
	
	/**
	 * Sets the type of simulated spectrum
	 */
	public void setSpectrumType(int spectrumType);
	
	   /**
     * Returns the number of total photo pixels
     */
    public int getNumberOfPixels();
    
    /**
     * Returns the number of optical dark/black pixels
     */
    public int getNumberOfDarkPixels();

}
