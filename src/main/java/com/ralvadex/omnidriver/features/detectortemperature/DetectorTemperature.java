/*
 * Reads the detector temperature in Celsius; failures raise IOException.
 */
package com.ralvadex.omnidriver.features.detectortemperature;

import java.io.IOException;

public interface DetectorTemperature
{
	double getDetectorTemperatureCelsius() throws IOException;
}
