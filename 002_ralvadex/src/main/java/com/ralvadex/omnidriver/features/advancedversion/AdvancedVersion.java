package com.ralvadex.omnidriver.features.advancedversion;

import java.io.IOException;

/**
 * FPGA and PSoC version queries.
 */
public interface AdvancedVersion
{
	// Gets the version of the Field Programmable Gate Array (FPGA).
	public String getFPGAFirmwareVersion() throws IOException;

	// Gets the version of the Programmable System on the chip, or the MicroController
	public String getPSOCVersion() throws IOException;
}
