/*
 * Adds a detector temperature reading to the board temperature interface.
 */
package com.ralvadex.omnidriver.features.boardtemperature;

import java.io.IOException;

public interface BoardTemperatureFX extends BoardTemperature {
	public double getDetectorTemperatureCelsius() throws IOException;
}
