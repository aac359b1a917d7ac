/*
 * Abstract base for network-attached spectrometers built on the USB spectrometer base; it holds a
 * host address and port that subclasses assign, and it always reports itself as a network device.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.features.networksource.NetworkSource;

import java.io.IOException;

public abstract class NetworkSpectrometer extends USBSpectrometer implements NetworkSource
{
	protected String address = "";
	protected int port = 0;

	public NetworkSpectrometer() throws IOException
	{
		super(false);
	}

	public String getAddress()
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isNetworkSpectrometer()
	{
		return true;
	}

}
