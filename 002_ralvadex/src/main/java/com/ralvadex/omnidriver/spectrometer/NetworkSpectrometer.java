/*
 * Adds a network address and port to the USB spectrometer base and exposes them through
 * NetworkSource; they stay "" and 0 until a subclass assigns them.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.networksource.NetworkSource;

import java.io.IOException;

/**
 * Network Spectrometer
 */
public abstract class NetworkSpectrometer extends USBSpectrometer implements NetworkSource {

	public NetworkSpectrometer() throws IOException {
		super();
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public int getPort() {
		return port;
	}

	protected String address = "";
	protected int port = 0;
	
}
