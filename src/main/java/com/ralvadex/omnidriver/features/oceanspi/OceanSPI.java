package com.ralvadex.omnidriver.features.oceanspi;

import java.io.IOException;

/**
 * The OceanSPI interface contains methods that operate on the OceanSPI feature
 * block.  The interface provides access to functionality by sending and
 * receiving bytes from the USB, performing calculations, and represents the
 * data in method calls and return values.
 */

public interface OceanSPI
{
	/**
	 * Sends bytes on the SPI bus and returns the device's reply. Only the first min(bytes.length,
	 * nToRead) bytes are sent, so nToRead cannot extend the array. For example, a 6-byte array
	 * with nToRead 4 sends 4 bytes, and nToRead 10 sends all 6. bytes must not be null.
	 */
	public byte[] getSPIBytes(byte[] bytes, int nToRead) throws java.io.IOException;
	
	/**
	 * Gets the number of busses available on the device.
	 */
	public int getNumberOfBuses() throws java.io.IOException;

	/**
	 * Gets the number of chip selects available on the indexed bus.
	 *
	 * @param index	index of the bus to inspect. Counting starts from 0.
	 */
	public int getNumberOfChipSelects(int index) throws java.io.IOException;

	/**
	 * Gets the maximum master clock frequency for the indexed bus.  The master
	 * clock frequency is the speed at which SPI transactions are preformed.
	 *
	 * @param index	index of the bus to inspect. Counting starts from 0.
	 */
	public int getMaxMasterFrequency(int index) throws java.io.IOException;

	/**
	 * Gets the maximum frequency supported for reading from the bus as a slave. 
	 * The slave clock frequency is the speed at which SPI transactions can be driven by
	 * an external controller.
	 *
	 * @param index	index of the bus to inspect. Counting starts from 0.
	 */
	public int getMaxSlaveFrequency(int index) throws java.io.IOException;
	
	/**
	 * Gets the indexed bus's SPI controller mode.  Values can be:
	 * <ul>
	 * <li>0 - Master mode</li>
	 * <li>1 - Slave mode</li>
	 * </ul>
	 *
	 * @param index	index of the bus to inspect. Counting starts from 0.
	 */
	public int getBusControllerMode(int index) throws java.io.IOException;
	
	/**
	 * Gets the indexed bus's SPI data transfer mode.  
	 *
	 * @param bus	index of the bus to inspect. Counting starts from 0.
	 * @param chipSelect	chipselect index of the bus to inspect. Counting starts from 0.
	 */
	public int getBusTransferMode(int bus, int chipSelect) throws java.io.IOException;
	
	/**
	 * Gets the indexed bus's SPI polarity. 
	 *
	 * @param bus	index of the bus to inspect. Counting starts from 0.
	 * @param chipSelect	chipselect index of the bus to inspect. Counting starts from 0.
	 */
	public int getPolarity(int bus, int chipSelect) throws java.io.IOException;
	
	/**
	 * Gets the indexed bus's chip select delay.
	 *
	 * @param index	index of the bus to inspect. Counting starts from 0.
	 */

	public int getChipSelectDelay(int index) throws java.io.IOException;

	/**
	 * Gets the indexed bus's slave read wait state delay.
	 *
	 * @param index	index of the bus to inspect. Counting starts from 0.
	 */
	public int getBusWaitStateDelay(int index) throws java.io.IOException;

	/**
	 * Sets the clock speed of the indexed bus; counting starts from 0. Unlike the mode and delay
	 * setters, which send one byte per value, speed travels as a full 4-byte int, so values above
	 * 255 keep their precision. No reply status is checked, so a value the device rejects is not
	 * reported here.
	 */
	public void setClockSpeed(int bus, int speed) throws java.io.IOException;

	/**
	 * Sets the indexed bus's SPI controller mode.  Values can be:
	 * <ul>
	 * <li>0 - Master mode</li>
	 * <li>1 - Slave mode</li>
	 * </ul>
	 *
	 * @param bus	index of the bus to inspect. Counting starts from 0.
	 * @param mode	Controller mode index.
	 */
	public void setBusControllerMode(int bus, int mode) throws java.io.IOException;

	/**
	 * Sets the indexed bus's SPI data transfer mode.  
	 *
	 * @param bus			index of the bus to inspect. Counting starts from 0.
	 * @param chipSelect	chipselect index of the bus to inspect. Counting starts from 0.
	 * @param transferMode	data transfer mode index.
	 */
	public void setBusTransferMode(int bus, int chipSelect, int transferMode) throws java.io.IOException;

	/**
	 * Sets the indexed bus's SPI polarity. 
	 *
	 * @param bus		index of the bus to inspect. Counting starts from 0.
	 * @param chipSelect	chipselect index of the bus to inspect. Counting starts from 0.
	 * @param polarity	polarity index.
	 */
	public void setPolarity(int bus, int chipSelect, int polarity) throws java.io.IOException;

	/**
	 * Sets the indexed bus's chip select delay.
	 *
	 * @param bus		index of the bus to inspect. Counting starts from 0.
	 * @param delay	delay to apply.
	 */
	public void setChipSelectDelay(int bus, int delay) throws java.io.IOException;

	/**
	 * Sets the indexed bus's slave read wait state delay.
	 *
	 * @param bus	index of the bus to inspect. Counting starts from 0.
	 * @param delay		delay to apply.
	 */
	public void setBusWaitStateDelay(int bus, int delay) throws java.io.IOException;

	/**
	 * Saves the current SPI state to flash.  The SPI subsystem is
	 * initialized from this saved information on power-on.
	 */
	public void saveSPISettings() throws java.io.IOException;
}
