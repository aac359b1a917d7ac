/*
 * Declares control of a device-held spectrum buffer: capacity within reported bounds, element
 * count, clearing, and starting or aborting acquisition.
 */
package com.ralvadex.omnidriver.features.buffer;

import java.io.IOException;

public interface DataBuffer {

	void setBufferCapacity(int bufferSize) throws IOException;

	void clearBuffer() throws IOException;

	int getNumberOfElements() throws IOException;

	int getBufferCapacity() throws IOException;

	int getBufferCapacityMaximum();

	int getBufferCapacityMinimum();

	void abortAcquisition() throws IOException;

	void startAcquisition() throws IOException;

}
