package com.ralvadex.omnidriver.features.autonulling;

import java.io.IOException;

/**
 *	A public interface for getting information related to Autonulling.
 *
 *
 */
public interface Autonulling {

	/** Returns an indicator representing the current state of autonulling. */
	public int getAutonullingScanStatus();
	
	/** Sets the indicator to a value */
	public void setAutonullingScanStatus(int scanStatus);	
	
	/**
	 * Returns an indicator of the percent of the scans completed 
	 * for the current autonulling scan.
	 */
	public int getAutonullingScanValue();
	
	/**
	 * Stores the value later returned by getAutonullingScanValue. AutonullingImpl keeps whatever
	 * is passed, without checking that it lies within a percentage range and without contacting
	 * the spectrometer.
	 */
	public void setAutonullingScanValue(int scanValue);	
	
	
	/** Returns the current AutonullingConfiguration. */
	public AutonullingConfiguration getAutonullingConfiguration();
		
	/** Queries the spectrometer for an AutonullingConfiguration. */
	public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer() throws IOException;
	
	/** Sets the current AutonullingConfiguration. */
	public void setAutonullingConfiguration(AutonullingConfiguration configuration);
	
	/** Writes the current AutonullingConfiguration to the spectrometer. */
	public void writeAutonullingConfigurationToSpectrometer() throws IOException;

}
