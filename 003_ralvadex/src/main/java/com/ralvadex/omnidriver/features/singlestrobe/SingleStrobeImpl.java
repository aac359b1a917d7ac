/*
 * Exposes single strobe timing through two FPGA registers, one holding the high transition count
 * and one the low, which are read and written with the inherited getFPGA and setFPGA calls. Each
 * setter checks its value against 0 to 65535 before touching the device. The fixed minimum,
 * maximum and step let a GUI panel build its controls. The panel class name it reports joins the
 * inherited panelPath with this class's featurePath.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.MasterClockDivisorListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class SingleStrobeImpl extends FPGAImpl implements SingleStrobeGUIProvider,
                                                          MasterClockDivisorListener {

    /**
     * Counts per microsecond, held as a double so the division in getSingleStrobeCountsToMicros
     * keeps fractions: 3 counts give 1.5.
     */
    private double countsToMicros = 2;
    private final int SINGLE_STROBE_MIN = 0;
    private final int SINGLE_STROBE_MAX = 0xFFFF;
    private final int SINGLE_STROBE_STEP = 1;

    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";

    public SingleStrobeImpl(USBInterface usbInt) {
        super(usbInt);

    }

    public int getSingleStrobeHigh() throws IOException {
        return getFPGA((byte)56);
    }                                               

    public int getSingleStrobeLow() throws IOException {
        return getFPGA((byte)60);
    } 

    public void setSingleStrobeHigh(int value) throws IOException {
        // Out-of-range values are logged and rejected with IllegalArgumentException before any
        // register write, so the device keeps its old value; 65536 and -1 both throw.
        if ((value > SINGLE_STROBE_MAX) || (value < 0)) {
            logger.severe("Single strobe high clock transition must be between 0-" +
                          SINGLE_STROBE_MAX);
            throw new IllegalArgumentException("Single strobe high clock transition must be between 0-" + 
                                                 SINGLE_STROBE_MAX);
        }
        setFPGA((byte)56, value);
        logger.fine("Single strobe high set to " + value);
    }                                               

    public void setSingleStrobeLow(int value) throws IOException {
        // Same 0 to 65535 check as the high setter, done before the low register is written.
        if ((value > SINGLE_STROBE_MAX) || (value < 0)) {
            logger.severe("Single strobe low clock transition must be between 0-" +
                          SINGLE_STROBE_MAX);
            throw new IllegalArgumentException("Single strobe low clock transition must be between 0-" + 
                                                 SINGLE_STROBE_MAX);
        }
        setFPGA((byte)60, value);
        logger.fine("Single strobe low set to " + value);
    }  

    public double getSingleStrobeCountsToMicros(int counts) {
        return (counts / countsToMicros);
    }

    public int getSingleStrobeIncrement() {
        return SINGLE_STROBE_STEP;
    }

    public int getSingleStrobeMaximum() {
        return SINGLE_STROBE_MAX;
    }

    public int getSingleStrobeMinimum() {
        return SINGLE_STROBE_MIN;
    }

    public void masterClockChanged(long newValue) {
    }

    public String [] getFeatureGUIClassnames() {
       // Joins panelPath and featurePath with a dot into the single fully qualified panel name.
       String retval [] =  { (this.panelPath + "." + this.featurePath) };
       return retval;
    }    


private static String __extern__ = "__extern__\n"+
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
		"getSingleStrobeHigh,()I\n"+
		"getSingleStrobeLow,()I\n"+
		"setSingleStrobeHigh,(I)V\n"+
		"setSingleStrobeLow,(I)V\n"+
		"getSingleStrobeCountsToMicros,(I)D\n"+
		"getSingleStrobeIncrement,()I\n"+
		"getSingleStrobeMaximum,()I\n"+
		"getSingleStrobeMinimum,()I\n"+
		"masterClockChanged,(J)V\n"+
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n"+
		"";


}
