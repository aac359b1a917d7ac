package com.ralvadex.omnidriver.features.externaltemperature;

import java.io.IOException;

/**
 * Interface to provide a return of the external temperature.
 * 
 */

public interface ExternalTemperature {
	
	/**
	 * Reads the external temperature in degrees Celsius; USB failures surface as IOException.
	 */
	public double getExternalTemperatureCelsius() throws IOException;
	
}
