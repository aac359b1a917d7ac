package com.ralvadex.omnidriver.features.spibus;

import java.io.IOException;

/**
 * Interface definition for the SPI feature class.
 */
public interface SPIBus 
{

	//general SPI bus functions
	public byte[] getSPIBytes(byte[] dataOut, int numBytesToRead) throws IOException;
}
