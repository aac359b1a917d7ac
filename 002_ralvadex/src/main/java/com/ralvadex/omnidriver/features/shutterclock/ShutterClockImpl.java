/*
 * Reads and writes the shutter clock divisor as FPGA register 0x20 through the inherited getFPGA
 * and setFPGA.
 */
package com.ralvadex.omnidriver.features.shutterclock;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class ShutterClockImpl extends FPGAImpl implements ShutterClock {

	public ShutterClockImpl (USBInterface usbInt) {
		super (usbInt);
	}

    /**
     * @return the shutter clock divisor
     */
    public int getShutterClock() throws IOException {
    	return getFPGA ((byte) 0x20);
    }

    /**
     * @param divisor divisor to set shutter clock to (0-4095)
     */
    public void setShutterClock (int divisor) throws IOException {
    	
		// The bounds are inclusive: 4095 is written, while 4096 or -1 throws
		// IllegalArgumentException and nothing is sent to the device.
		if (divisor <= 4095 && divisor >= 0) {
			setFPGA ((byte) 0x20, divisor);
		} else {
			logger.severe("Shutter clock must be between 0-4095");
			throw new IllegalArgumentException("Shutter clock must be between 0-4095");			
		}
    }
}
