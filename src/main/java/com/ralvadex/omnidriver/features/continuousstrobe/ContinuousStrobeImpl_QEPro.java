/*
 * Reports continuous-strobe delay limits for a QEPro spectrometer. Each limit comes from the
 * inherited OBP implementation, and a fixed microsecond constant replaces it whenever that value
 * is zero or negative. Strobe counts convert to microseconds one to one.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

import java.io.IOException;

public class ContinuousStrobeImpl_QEPro extends ContinuousStrobeImpl_OBP {
    /**
     * These are fallback limits in microseconds, used only when the inherited query yields a
     * non-positive value; the maximum equals 60 seconds.
     */
    public static final int PERIOD_MINIMUM_USEC = 50;
    public static final int PERIOD_MAXIMUM_USEC = 60000000;
    public static final int PERIOD_INCREMENT_USEC = 1;
    public static final int COUNTS_PER_USEC = 1;

    public ContinuousStrobeImpl_QEPro(QEPro qe, USBInterface usbInt) {
        super(qe, usbInt);
    }

    /**
     * A positive value from the superclass is returned as is, while 0 or a negative result gives
     * 50 µs.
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
     * The magnitude argument is passed through to the superclass unchanged; only a non-positive
     * result is replaced by 1 µs.
     */
    @Override
    public int getContinuousStrobeDelayIncrement(int magnitude) {
        int delayIncrement = super.getContinuousStrobeDelayIncrement(magnitude);
        return delayIncrement > 0 ? delayIncrement : PERIOD_INCREMENT_USEC;
    }

    /**
     * Integer division by 1 leaves counts unchanged before widening to double, so 250 counts
     * becomes 250.0 µs.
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
            "<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
            "getContinuousStrobeDelayMinimum,()I\n" +
            "getContinuousStrobeDelayMaximum,()I\n" +
            "getContinuousStrobeDelayIncrement,(I)I\n" +
            "continuousStrobeCountsToMicros,(I)D\n" +
            "setContinuousStrobePeriod,(I)V\n" +
            "getContinuousStrobePeriod,()I\n";
}
