package com.ralvadex.omnidriver.spectrometer.mmsraman.features.masterclockrate;

import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRaman;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implements the MasterClockRate interface. The master clock
 * rate is set using the command at address 28. The value sent
 * ranges from 1 to 5.
 */
public class MasterClockRateImpl_MMSRaman
    extends MasterClockRateImpl {
    /**
     * Commands from this class go through this spectrometer's process method, not through the USB
     * interface handed to the superclass.
     */
    private MMSRaman spectrometer;
    
    /**
     * Constructor.
     * @param usbInt
     * @param spec
     */
    public MasterClockRateImpl_MMSRaman(USBInterface usbInt,
                                        MMSRaman spec) {
	super(usbInt);
	this.spectrometer = spec;
    }
    /**
     * Sets the master clock in the spectrometer using the command at address 28.
     * Rates of 150, 300, 500 and 1000 map to the values 2 to 5; any other rate maps to 1.
     * @param rate the requested master clock rate
     */
    public void setMasterClock(int rate) throws java.io.IOException {
	// Rates must match exactly. Any value not listed, such as 200, 0 or a negative number, is sent
	// as 1.
	short clockRate = this.matchRate(rate);
	byte[] out = new byte[2];
	synchronized (in) {
	    synchronized (out) {
		// Low byte first, then high byte. For example, rate 500 maps to 4, so out holds {4, 0}.
		out[0] = ByteRoutines.getLowByte(clockRate);
		out[1] = ByteRoutines.getHighByte(clockRate);
		// The data follows the 64-byte header, as process(opCode, length, data, ...) places it.
		spectrometer.process((byte) 28,
				     64 + out.length,
				     out,
				     (byte) 1,
				     (byte) 1);
	    }
	}
    }
    
    /**
     * Maps a requested rate to the value sent to the device: 150 to 2, 300 to 3, 500 to 4, 1000 to
     * 5, and everything else to 1.
     */
    private short matchRate(int rate) {
	switch (rate) {
	case 150:
	    return 2;
	case 300:
	    return 3;
	case 500:
	    return 4;
	case 1000:
	    return 5;
	default:
	    return 1;
	}
    }
    
    static private String __extern__ = """
	__extern__
	<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;)V
	setMasterClock,(I)V
	""";
}
