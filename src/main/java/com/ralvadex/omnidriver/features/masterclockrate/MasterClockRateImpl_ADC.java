package com.ralvadex.omnidriver.features.masterclockrate;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implementation for MasterClockRate_ADC.
 */

public class MasterClockRateImpl_ADC extends MasterClockRateImpl {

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

    public MasterClockRateImpl_ADC (USBInterface usbInt) {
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
	    // This variant uses command byte 28 instead of 14.
	    out[0] = 28;
	    // The rate goes low byte first. Example: 8 gives out[1] as 0x08 and out[2] as 0x00.
	    out[1] = ByteRoutines.getLowByte (ByteRoutines.getLowWord (rate));
	    out[2] = ByteRoutines.getHighByte (ByteRoutines.getLowWord (rate));
	    // Only the first three bytes of the buffer are sent.
	    usb.bulkOut(dataOutEndPoint, out, 3);
	    logger.fine("Set master clock to : " + rate);
	}
    }
}
