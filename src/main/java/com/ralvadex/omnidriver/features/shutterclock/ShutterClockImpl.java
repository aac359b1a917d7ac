/*
 * Reads and writes the shutter clock through the FPGA_SHUTTER_CLOCK register, using the getFPGA
 * and setFPGA helpers that FPGAImpl builds on the USB interface passed to the constructor.
 */
package com.ralvadex.omnidriver.features.shutterclock;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

public class ShutterClockImpl extends FPGAImpl implements ShutterClock {
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public ShutterClockImpl(USBInterface usbInt) {
        super(usbInt);
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented ShutterClock Methods
    //--------------------------------------------------------------------------
    public int getShutterClock() throws IOException {
        // The register value is returned as read, with no range check.
        return getFPGA(FPGARegisters.FPGA_SHUTTER_CLOCK);
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented ShutterClock Methods
    //--------------------------------------------------------------------------
    public void setShutterClock(int value) throws IOException {
        // Accepts 0 to 4095 inclusive; 4096 or -1 is logged as severe and rejected with
        // IllegalArgumentException before any register write.
        if (value > 4095 || value < 0) {
            logger.severe("Shutter clock must be between 0-4095");
            throw new IllegalArgumentException(
                "Shutter clock must be between 0-4095");
        }
        setFPGA(FPGARegisters.FPGA_SHUTTER_CLOCK, value);
    }
}
