package com.ralvadex.omnidriver.features.buffer;

import java.io.IOException;

/**
 * Interface for devices that support the spectrometer buffer control.  The buffer value denotes the "capacity" of the buffer
 * defined as the number (integer) of spectrums that can be stored in the buffer.
 */
public interface DataBuffer 
{
	/** 
	 * Clear the contents of the buffer and empty the buffer.
	 */
	public void clearBuffer()
	throws IOException;

	/** get the status of the buffer and return the value.
	 * @return the capacity of the buffer
	 */
	public int getBufferCapacity()
	throws IOException;

	/** get the maximum buffer capacity allowed for the device.
	 * @return the capacity of the buffer
	 */
	public int getBufferCapacityMaximum();

	/** get the minimum buffer capacity allowed for the device.
	 * @return the capacity of the buffer
	 */
	public int getBufferCapacityMinimum();

	/**
	 * This method gets the number of ready spectra in the buffer.  This value never exceeds
	 * the capacity of the buffer set using the setBufferCapacity method.
	 * @return the number of spectra ready for integration
	 */
	public int getNumberOfElements()
	throws IOException;

	/** 
	 * Set the capacity of the spectrometer hardware buffer, in integration cycles.
	 * @param bufferCapacity the buffer capacity between the minimum value and the maximum value allowed
	 */
	public void setBufferCapacity(int bufferCapacity)
	throws IOException;
	 
	/**
	 * Abort a spectral acquisition: interrupt the working thread, and stop spectrometer from
	 * collecting data.
	 */
	public void abortAcquisition()
	throws IOException;
	
	/**
	 * Start a spectral acquisition: allow the working thread to start collecting trough immediate
	 * read
	 */
	
	public void startAcquisition()
	throws IOException;
	
	/**
	 * This method enables/disables the data buffer.  By default, it should be set to enable.
	 * @param value flag to indicate whether the integration should be started or halted.
	 */
	public void enableBuffer(boolean value)
	throws IOException;

	/**
	 * This queries the parameter for the buffer enable/disable.
	 * @return boolean that indicates whether the buffer is enabled or not.
	 */
	public boolean isEnableBuffer()
	throws IOException;
}
