/*
 * Keeps FX strobe timing as two cached microsecond edges, the start (high) and end (low), and
 * turns them into the delay and width commands that SingleStrobeImpl_OBP sends. Setting the high
 * edge sends delay then width; setting the low edge sends width only. The getters return the
 * cached fields without reading the device, so they show only what this object last accepted, 10
 * and 20 at first.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * <p>Single strobe feature for FX, timed in microseconds.</p>
 *
 */

public class SingleStrobeImpl_FX extends SingleStrobeImpl_OBP {
    private int highDelay_usec = 10;
    private int lowDelay_usec = 20;
    private final static int DELAY_MINIMUM_USEC = 0;
    private final static int DELAY_MAXIMUM_USEC = 60000000; //1 minute
    private final static int DELAY_INCREMENT_USEC = 1;
    private final static int COUNTS_PER_USEC = 1;
    
    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
    
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public SingleStrobeImpl_FX(OceanBinaryProtocolProvider obp, USBInterface  usbInt)
    {
        super(obp, usbInt);
    }
    
    //--------------------------------------------------------------------------
    // Implemented SingleStrobe Methods
    //--------------------------------------------------------------------------
    public int getSingleStrobeHigh() throws IOException {
        return highDelay_usec;
    }
    
    public void setSingleStrobeHigh(int counts) throws IOException {
        // A start past the current end is ignored without error or device write, keeping high no
        // greater than low; with low 20, setSingleStrobeHigh(25) leaves high at 10, while
        // setSingleStrobeHigh(5) sends delay 5 then width 15.
        if (counts/COUNTS_PER_USEC > lowDelay_usec) {
            return;
        }
        highDelay_usec = counts / COUNTS_PER_USEC;
        setSingleStrobeDelay(highDelay_usec);
        int width_usec = lowDelay_usec - highDelay_usec;
        setSingleStrobeWidth(width_usec);
    }
    
    public int getSingleStrobeLow() throws IOException {
        return lowDelay_usec;
    }
    
    public void setSingleStrobeLow(int counts) throws IOException {
        // An end before the start is ignored; an end equal to it is accepted and sends width 0,
        // and with high 10, setSingleStrobeLow(30) sends width 20.
        if (counts/COUNTS_PER_USEC < highDelay_usec) {
            return;
        }
        lowDelay_usec = counts / COUNTS_PER_USEC;
        int width_usec = lowDelay_usec - highDelay_usec;
        setSingleStrobeWidth(width_usec);
    }
    
    /** 
     * Not used for FX2, but here for compatibility with existing SingleStrobeGUIProvider.
     *
     */
    public double getSingleStrobeCountsToMicros(int counts) {
        return counts / COUNTS_PER_USEC;
    }
    
    //--------------------------------------------------------------------------
    // Implement SingleStrobeGUIProvider Methods
    //--------------------------------------------------------------------------
    public String[] getFeatureGUIClassnames()
    {
        return new String[] {panelPath + "." + featurePath};
    }
}
