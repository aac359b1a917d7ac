/*
 * Reports continuous-strobe delay limits for the STS3 through the OBP2 base, replacing any
 * non-positive inherited value with a fixed microsecond constant. It also names the settings panel
 * class for this feature. Counts map to microseconds one to one.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

public class ContinuousStrobeImpl_STS3 extends ContinuousStrobeImpl_OBP2 {
    /**
     * These fallbacks are in microseconds and are only consulted when the superclass returns 0 or
     * less.
     */
    public static final int PERIOD_MINIMUM_USEC = 50;
    public static final int PERIOD_MAXIMUM_USEC = 60000000;
    public static final int PERIOD_INCREMENT_USEC = 1;
    public static final int COUNTS_PER_USEC = 1;
    /**
     * Appended to the inherited panelPath, after a dot, to form the panel class name.
     */
    protected String featurePath = "continuousstrobe.ContinuousStrobePanel";

    public ContinuousStrobeImpl_STS3(OceanBinaryProtocolProvider obp, USBInterface usbInt) {
        super(obp, usbInt);
    }

    /**
     * For example, an inherited minimum of 0 yields 50 µs, while an inherited 120 is returned
     * unchanged.
     */
    @Override
    public int getContinuousStrobeDelayMinimum() {
        int delayMinimum = super.getContinuousStrobeDelayMinimum();
        return delayMinimum > 0 ? delayMinimum : PERIOD_MINIMUM_USEC;
    }

    @Override
    public int getContinuousStrobeDelayMaximum() {
        int delayMaximum = super.getContinuousStrobeDelayMaximum();
        return delayMaximum > 0 ? delayMaximum : PERIOD_MAXIMUM_USEC;
    }

    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        int delayIncrement = super.getContinuousStrobeDelayIncrement(magnitude);
        return delayIncrement > 0 ? delayIncrement : PERIOD_INCREMENT_USEC;
    }

    /**
     * Integer division by 1 keeps counts intact before widening to double.
     */
    @Override
    public double continuousStrobeCountsToMicros(int counts) {
        return counts / COUNTS_PER_USEC;
    }

    /**
     * Returns exactly one name, built from panelPath, a dot, then featurePath.
     */
    @Override
    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
            "getContinuousStrobeDelayMinimum,()I\n" +
            "getContinuousStrobeDelayMaximum,()I\n" +
            "getContinuousStrobeDelayIncrement,(I)I\n" +
            "continuousStrobeCountsToMicros,(I)D\n" +
            "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
