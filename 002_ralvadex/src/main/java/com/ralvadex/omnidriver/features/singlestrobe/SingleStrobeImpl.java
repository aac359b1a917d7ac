package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Strobe edges live in two registers: 0x38 for the leading (high) edge and 0x3C for the trailing
 * (low) edge. Each holds 0 to 65535 counts.
 */
public class SingleStrobeImpl extends FPGAImpl implements SingleStrobeGUIProvider, MasterClockDivisorListener {
	
	/** Fixed divisor between single strobe clock counts and microseconds.
	 */
	private double countsToMicros = 4;
	
	/**
	 * These limits match the range checks in the setters, so change both together.
	 */
	private final int SINGLE_STROBE_MIN = 0;
	private final int SINGLE_STROBE_MAX = 65535;
	private final int SINGLE_STROBE_STEP = 1;
    
    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
	
	public SingleStrobeImpl (USBInterface usbInt) {
		super (usbInt);
	}
	
    /**
     * @see com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe#getSingleStrobeHigh()
     */
    public int getSingleStrobeHigh() throws IOException {
    	// Getters return raw clock counts; convert them with getSingleStrobeCountsToMicros.
    	return getFPGA ((byte) 0x38);
    }
    
    /**
     * @see com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe#getSingleStrobeLow()
     */
    public int getSingleStrobeLow() throws IOException {
    	return getFPGA ((byte) 0x3C);
    }
    
    /**
     * @param sh
     * @see com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe#setSingleStrobeHigh(int)
     */
    public void setSingleStrobeHigh(int sh) throws IOException {
		// An out-of-range value throws before the register is written.
		if (sh <= 65535 && sh >= 0) {	
			setFPGA ((byte) 0x38, sh);
			logger.fine("Single strobe high set to " + sh);
		} else {
			logger.severe("Single strobe high clock transition must be between 0-65535");
			throw new IllegalArgumentException ("Single strobe high clock transition must be between 0-65535");			
		}
    }
    
    /**
     * @param sl
     * @see com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe#setSingleStrobeLow(int)
     */
    public void setSingleStrobeLow(int sl) throws IOException {
		if (sl <= 65535 && sl >= 0) {	
			setFPGA ((byte) 0x3C, sl);
			logger.fine("Single strobe low set to " + sl);
		} else {
			logger.severe("Single strobe low clock transition must be between 0-65535");
			throw new IllegalArgumentException ("Single strobe low clock transition must be between 0-65535");			
		}
    }
    
    /**
     * Converts clock counts to microseconds using the fixed divisor.
     */
    public double getSingleStrobeCountsToMicros(int cycleCount) {
   		// Example: 1000 counts / 4 = 250.0 microseconds, and the maximum of 65535 counts gives
   		// 16383.75.
   		return (double)cycleCount / countsToMicros;    	
    }
	
	/**
     * Gets the increment value for each count of the single strobe positions
     *
     * @return increment counts value of single strobe
     */
    public int getSingleStrobeIncrement() {
    	return SINGLE_STROBE_STEP;
    }
    
	/**
     * Gets the maximum allowed value of the single strobe positions
     *
     * @return maximum counts value of single strobe
     */
    public int getSingleStrobeMaximum() {
    	return SINGLE_STROBE_MAX;
    }
    
    /**
     * Gets the minimum allowed value of the single strobe positions
     *
     * @return minimum value of single strobe counts
     */
    public int getSingleStrobeMinimum() {
    	return SINGLE_STROBE_MIN;
    }
    
	/**
	 * Ignored; the counts-to-microseconds divisor is fixed.
	 */
	public void masterClockChanged(long rate) {
		
	}
	
	/**
	 * Returns one class name: panelPath + "." + "singlestrobe.SingleStrobeTimingPanel".
	 */
	public String[] getFeatureGUIClassnames () {
		String[] s = 
    		new String[] {panelPath+"."+featurePath};
		return s;
	}
}
