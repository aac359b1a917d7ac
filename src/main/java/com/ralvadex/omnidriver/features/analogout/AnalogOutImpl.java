/*
 * Abstract base for analog-out features. Every AnalogOut operation is declared abstract, so each
 * subclass supplies its own DAC commands, count range and count-to-volt conversion. The only
 * concrete code passes the USB interface up to USBFeature.
 */
package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * AnalogOutImpl.java All implementations of the Analog Out feature will
 * extend this.<p>
 *
 */
public abstract class AnalogOutImpl extends USBFeature
    implements AnalogOutGUIProvider {

    /**
     * Subclasses send and receive over the inherited usb, in and out members, which this
     * constructor sets up through USBFeature.
     */
    public AnalogOutImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /**
     * @see AnalogOut
     */
    public abstract void setDACCounts(int counts, int channel) throws
        IOException;

    /**
     * @see AnalogOut
     */
    public abstract Integer getDACCounts(int channel);

    /**
     * @see AnalogOut
     */
    public abstract int getDACMinimum();

    /**
     * @see AnalogOut
     */
    public abstract int getDACMaximum();

    /**
     * @see AnalogOut
     */
    public abstract int getDACIncrement();

    /**
     * @see AnalogOut
     */
    public abstract double analogOutCountsToVolts(int counts );

    /**
     * @see AnalogOut
     */
    public abstract boolean isDACPresent() throws IOException;

    /**
     * @see AnalogOut
     */
    public abstract int getDACPins();

    /**
     * Lists each constructor and method as a name and JVM type descriptor, one per line; for
     * example, setDACCounts,(II)V takes two ints and returns void.
     */
    private static String __extern__ =
        "__extern__\n" +
        ""+
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
        "setDACCounts,(II)V\n" +
        "getDACCounts,(I)Ljava/lang/Integer;\n"+
        "getDACMinimum,()I\n" +
        "getDACMaximum,()I\n" +
        "getDACIncrement,()I\n" +
        "analogOutCountsToVolts,(I)D\n" +
        "isDACPresent,()Z\n" +
        "getDACPins,()I\n";
}
