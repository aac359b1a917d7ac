/*
 * Reports continuous-strobe delay limits for STS-family devices via the OBP base, using each
 * inherited value when it is positive and a fixed microsecond fallback otherwise. Its maximum
 * fallback is 5 seconds, lower than the 60 seconds used by the QEPro and STS3 variants. Counts
 * convert to microseconds one to one.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;

import java.io.IOException;

public class ContinuousStrobeImpl_STSBase extends ContinuousStrobeImpl_OBP {
    public static final int PERIOD_MINIMUM_USEC = 50;
    /**
     * This is 5,000,000 µs, returned only when the superclass maximum is 0 or negative.
     */
    public static final int PERIOD_MAXIMUM_USEC = 5000000;
    public static final int PERIOD_INCREMENT_USEC = 1;
    public static final int COUNTS_PER_USEC = 1;

    public ContinuousStrobeImpl_STSBase(STSBase sts, USBInterface usbInt) {
        super(sts, usbInt);
    }

    /**
     * A positive inherited minimum wins; otherwise the result is 50 µs.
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

    /**
     * The magnitude argument is forwarded untouched, and a non-positive increment becomes 1 µs.
     */
    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        int delayIncrement = super.getContinuousStrobeDelayIncrement(magnitude);
        return delayIncrement > 0 ? delayIncrement : PERIOD_INCREMENT_USEC;
    }

    /**
     * counts / 1 is exact integer division, so 4000 counts gives 4000.0 µs.
     */
    @Override
    public double continuousStrobeCountsToMicros(int counts) {
        return counts / COUNTS_PER_USEC;
    }

    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
            "getContinuousStrobeDelayMinimum,()I\n" +
            "getContinuousStrobeDelayMaximum,()I\n" +
            "getContinuousStrobeDelayIncrement,(I)I\n" +
            "continuousStrobeCountsToMicros,(I)D\n" +
            "setContinuousStrobePeriod,(I)V\n" +
            "getContinuousStrobePeriod,()I\n";
}
