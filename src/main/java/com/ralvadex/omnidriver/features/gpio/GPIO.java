/*
 * Declares reads and writes for three per-pin registers: value, direction and mux. Each register
 * can be read as a BitSet and written whole, as a BitSet or short mask, or one bit at a time.
 */
package com.ralvadex.omnidriver.features.gpio;

import java.io.IOException;
import java.util.BitSet;

public interface GPIO {

	BitSet getValueBits() throws IOException;

	int getValueBit(int bitNumber) throws IOException;

	void setValueAllBits(BitSet bs) throws IOException;

	void setValueBitmask(short bitmask) throws IOException;

	void setValueBit(int bitnumber, boolean inputOutput) throws IOException;

	BitSet getDirectionBits() throws IOException;

	void setDirectionAllBits(BitSet bs) throws IOException;

	void setDirectionBitmask(short bitmask) throws IOException;

	void setDirectionBit(int bitnumber, boolean inputOutput) throws IOException;

	BitSet getMuxBits() throws IOException;

	int getNumberOfPins();

	void setMuxAllBits(BitSet bs) throws IOException;

	void setMuxBitmask(short bitmask) throws IOException;

	void setMuxBit(int bitnumber, boolean muxed) throws IOException;

	/**
	 * GPIOImpl returns the pin count here, the same value as getNumberOfPins.
	 */
	int getTotalGPIOBits();

}
