package com.ralvadex.omnidriver.features.masterclockdivisor;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

/**
 * Implementation for reading and writing the MasterClockDivisor
 * counter on the FPGA.
 */

public class MasterClockDivisorImpl extends FPGAImpl implements MasterClockDivisor {
    /**
     * Constructor for a FPGA reader/writer.
     */

    public MasterClockDivisorImpl (USBInterface usbInt) {
	// The reader/writer works over the given USB interface through FPGAImpl.
	super(usbInt);
    }

    /**
     * Read the master clock divisor. 
     *
     * @return 		the counter value.
     *
     * @exception 	IOException is thrown if the interface is not correct, 
     * 			or if the protocol fails.
     */
    public int getMasterClockDivisor () throws IOException {
	// The divisor is FPGA register 0; setMasterClockDivisor writes the same register.
	return getFPGA(FPGARegisters.FPGA_MASTER_CLOCK);
    }
    
    /**
     * Set the master clock divisor in the FPGA.
     *
     * @param 		value - the master clock divisor.
     *
     * @exception 	IOException is thrown if the interface is not correct, 
     * 			or if the protocol fails.
     *
     * @exception 	IllegalArgument is thrown if the value is less than 1 or greater than 65535
     *
     */   
    
    public void setMasterClockDivisor (int value) throws IOException {
	// The value must fit in an unsigned 16-bit register and be nonzero. A rejected value is logged
	// and thrown before anything is written.
	if ((value > 65535) || (value < 1)) {
		logger.severe("Master Clock counter must be between 1-65535");
		throw new IllegalArgumentException ("Master Clock counter must be between 1-65535");
	}

	setFPGA(FPGARegisters.FPGA_MASTER_CLOCK, value);
    }
}
