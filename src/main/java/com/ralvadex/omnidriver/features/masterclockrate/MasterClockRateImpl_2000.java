package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implementation for MasterClockRate_2000.
 */

public class MasterClockRateImpl_2000 extends MasterClockRateImpl {

	/**
	 * Bulk OUT endpoint 2, used for the clock command.
	 */
	private static final short DATA_OUT = (short) 2;

	private static final short MAX_PACKET_SIZE = (short) 64;

	private USBEndpointDescriptor dataOutEndPoint = 
		new USBEndpointDescriptor 
			(
			 (byte) 0x07, // bLength, 7 bytes
			 (byte) 0x05, // bDescriptorType
			 DATA_OUT, /// bEndopointAddress
			 (byte) 0x02, // bmAttributes
			 MAX_PACKET_SIZE, // wMaxPacketSize
			 (byte) 0
			 );


    /**
     * Constructor for a MasterClockRate.
     */

    public MasterClockRateImpl_2000 (USBInterface usbInt) {
        super(usbInt);
    }

    /**
     * Selects the clock that will drive the A/D converter
     *
     * @param rate - the rate of the master clock in KHz. 
     *
     * @exception IOException is thrown if the interface is not correct, 
     * or if the protocol fails.
     */

    public void setMasterClock (int rate) throws IOException {
	// Locks the shared output buffer so concurrent commands that use it cannot interleave their
	// bytes.
	synchronized (out) {
	    // Checked inside the lock; an out-of-range rate sends nothing.
	    if ((rate < 8) || (rate > 1000)) {
		logger.severe("Invalid clock rate. Master Clock rate must be between 8 - 1000KHz.");
		throw new IllegalArgumentException ("Invalid clock rate. Master Clock rate must be between 8 - 1000KHz.");
	    }
	    
	    // Command byte 14 selects the master clock on this device.
	    out[0] = 14;
	    // The rate goes low byte first. Example: 1000 is 0x03E8, so out[1] is 0xE8 and out[2] is
	    // 0x03.
	    out[1] = ByteRoutines.getLowByte (ByteRoutines.getLowWord (rate));
	    out[2] = ByteRoutines.getHighByte (ByteRoutines.getLowWord (rate));
	    // Only the first three bytes of the buffer are sent.
	    usb.bulkOut(dataOutEndPoint, out, 3);
	    logger.fine("Set master clock to : " + rate);
	}
    }
}
