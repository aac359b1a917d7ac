package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;

/**
 * Strobe timing held in FPGA registers, with High and Low as separate 16-bit values. Enable is not
 * supported, and master clock changes are ignored, so the counts-to-microseconds factor stays 2.
 */
public class SingleStrobeImpl extends FPGAImpl implements SingleStrobeGUIProvider, MasterClockDivisorListener {
    /**
     * Two counts per microsecond; e.g. 65535 counts converts to 32767.5 microseconds.
     */
    private double countsToMicros = 2;
    private final int SINGLE_STROBE_MIN = 0;
    private final int SINGLE_STROBE_MAX = 65535;
    private final int SINGLE_STROBE_STEP = 1;
    
    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public SingleStrobeImpl(USBInterface usbInt) {
        super(usbInt);
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented SingleStrobe Methods
    //--------------------------------------------------------------------------
    /**
     * Single strobe enable is not supported here; always reports disabled.
     * <p>
     * @throws IOException for I/O errors with device
     */    
    
    
    public boolean getSingleStrobeEnable() throws IOException
    {
        // Always false because setSingleStrobeEnable sends nothing; single strobe cannot be turned
        // on through this class.
        return false;
    }
    public void setSingleStrobeEnable(boolean value) throws IOException 
    {
        // not supported, nothing is sent to the device
    }
    
    /**
     * Sets the Strobe Delay.
     * <P>
     * @param value value of the feature.
     * @throws IOException for I/O errors with device
     */    
    
    public int getSingleStrobeHigh() throws IOException {
        return getFPGA(FPGARegisters.FPGA_SINGLE_STROBE_HIGH);
    }
    
    public void setSingleStrobeHigh(int value) throws IOException {
        // The range check comes before the register write, so a rejected value is logged and
        // thrown without touching the device.
        if (value > SINGLE_STROBE_MAX || value < SINGLE_STROBE_MIN) {
            logger.severe("Single strobe high clock transition must be between 0-65535");
            throw new IllegalArgumentException(
                "Single strobe high clock transition must be between 0-65535");
        }

        setFPGA(FPGARegisters.FPGA_SINGLE_STROBE_HIGH, value);
        logger.fine("Single strobe high set to " + value);
    }
    
    
    /**
     * Sets the counts required before the Strobe goes low.
     * <P>
     * @param value value of the feature.
     * @throws IOException for I/O errors with device
     */    
    
    public int getSingleStrobeLow() throws IOException {
        return getFPGA(FPGARegisters.FPGA_SINGLE_STROBE_LOW);
    }
    
    
    public void setSingleStrobeLow(int value) throws IOException {
        // Same 0 to 65535 bound as High; High and Low are not compared with each other here.
        if (value > SINGLE_STROBE_MAX || value < SINGLE_STROBE_MIN) {
            logger.severe("Single strobe low clock transition must be between 0-65535");
            throw new IllegalArgumentException(
                "Single strobe low clock transition must be between 0-65535");
        }
        
        setFPGA(FPGARegisters.FPGA_SINGLE_STROBE_LOW, value);
        logger.fine("Single strobe low set to " + value);
    }
    
    /**
     * Converts counts to microseconds for min, max and current count values.
     * For FX2 this method will simply return the value passed in.
     */    
    public double getSingleStrobeCountsToMicros(int counts) {
        // Floating point division, so odd counts keep the half: 3 counts gives 1.5.
        return counts / countsToMicros;
    }
    
    
    
    /**
     * Returns the Strobe width increments.  If counts-to-count, then returns 1, etc.
     * <P>
     * @return value the increment.
     */    
    public int getSingleStrobeIncrement() {
        return SINGLE_STROBE_STEP;
    }
    
    
    
    /**
     * Returns the maximum number of Strobe width counts.  
     * <P>
     * @return value the maximum count.
     */    
    
    public int getSingleStrobeMaximum() {
        return SINGLE_STROBE_MAX;
    }
    
    
    
    /**
     * Returns the minimum number of Strobe width counts.
     * <P>
     * @return value the minimum count.
     */    
    public int getSingleStrobeMinimum() {
        return SINGLE_STROBE_MIN;
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented MasterClockDivisorListener Methods
    //--------------------------------------------------------------------------
    /**
     * Master clock changes do not alter the counts conversion here.
     * <P>
     * @param clock - the new master clock value.
     */
    
    public void masterClockChanged(long clock) {
    }
    
    
    //--------------------------------------------------------------------------
    // Implement SingleStrobeGUIProvider Methods
    //--------------------------------------------------------------------------
    public String[] getFeatureGUIClassnames()
    {
        // A single panel entry formed from panelPath and featurePath.
        return new String[] {panelPath + "." + featurePath};
    }
}
