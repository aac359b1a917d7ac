/*
 * Sets an FPGA-based continuous strobe delay in microseconds by clamping it, converting it at 48
 * clock counts per microsecond, and writing the 32-bit count as two 16-bit register writes. The
 * delay is cached locally for the getter. Construction already writes the minimum delay to the
 * device.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class ContinuousStrobeImpl_FPGA_32bit extends ContinuousStrobeImpl implements ContinuousStrobeGUIProvider, MasterClockDivisorListener {
	
	private final int MAX_DELAY = 178000000;	// 178 seconds
	private final int MIN_DELAY = 1;
	
	private int delayIncrement = 1;
	
	private double countsPerMicros = 48.0;		// 48 counts per microsecond

	private int delay;

	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
	
	public ContinuousStrobeImpl_FPGA_32bit(USBInterface usbInt) throws IOException {
		super(usbInt);
		init();
	}
	
		
	private void init() throws IOException {
        // Runs during construction, so building this object performs device I/O and can throw
        // IOException.
        setContinuousStrobeDelay(getContinuousStrobeDelayMinimum());
	}

	public int getContinuousStrobeDelayIncrement(int magnitude) {
		return delayIncrement;
	}

	public int getContinuousStrobeDelayMaximum() {
		return MAX_DELAY;
	}
	
	public int getContinuousStrobeDelayMinimum() {
		return MIN_DELAY;
	}

	public Integer getContinuousStrobeDelay() {
		return new Integer(delay);
	}

	public void setContinuousStrobeDelay(int delayMicros) throws IOException {
	
		if (delayMicros < getContinuousStrobeDelayMinimum()) {
			delayMicros = getContinuousStrobeDelayMinimum();
		}
		if (delayMicros > getContinuousStrobeDelayMaximum()) {
			delayMicros = getContinuousStrobeDelayMaximum();
		}
			
		delay = delayMicros;
		
		// For example, 100 us gives 4800 counts (0x12C0): low word 0x12C0, high word 0. The count is
		// limited to what the 32-bit register holds, and the cached delay follows it.
		long counts = Math.min((long) (delayMicros * countsPerMicros), 0xFFFFFFFFL);
		// At the 178,000,000 us maximum the count would be 8,544,000,000. It is capped at
		// 4,294,967,295, and the cached delay becomes 89,478,485 us.
		delay = (int) (counts / countsPerMicros);
		int lsw = (int) (counts & 0xFFFF);
		// For example, 2000 us gives 96000 counts (0x17700), which split into low word 0x7700 and
		// high word 0x0001.
		int msw = (int) ((counts >> 16) & 0xFFFF);

		setFPGA((byte) 0x0C, lsw);	// low word
		setFPGA((byte) 0x08, msw);	// high word
		
	}


	public double continuousStrobeCountsToMicros(int counts) {
		// For example, 4800 counts give 100.0 us.
		return counts / countsPerMicros;
	}


	public void masterClockChanged(long newValue) {
    }




    public String[] getFeatureGUIClassnames() {
    	
        return new String[] { panelPath + "." + featurePath };
        
    }

}
