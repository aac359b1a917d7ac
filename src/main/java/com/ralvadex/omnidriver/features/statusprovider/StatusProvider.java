package com.ralvadex.omnidriver.features.statusprovider;

import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;

import java.io.IOException;

/**
* This is the "master" interface for the StatusProvider feature.
*/
public interface StatusProvider
{
	/**
	 * Reads the current status from the device.
	 */
	public abstract SpectrometerStatus getStatus() throws IOException;
}
