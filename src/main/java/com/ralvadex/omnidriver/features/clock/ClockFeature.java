/*
 * Declares reading and writing a device clock as a long value, plus setting it from host time.
 */
package com.ralvadex.omnidriver.features.clock;

import java.io.IOException;

/**
 * Clock feature interface.
 */
public interface ClockFeature
{
	public long readClock() throws IOException;
	
	public void writeClock(long time) throws IOException;

	public void setCurrentTime() throws IOException;	
}
