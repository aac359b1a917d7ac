/*
 * Defines the DAC contract that each analog-out variant here fulfils: set and read counts per
 * channel, report the count range and step, convert counts to volts, detect the DAC and give its
 * pin count. The subclasses supply the USB protocol.
 */
package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public abstract class AnalogOutImpl
extends USBFeature
implements AnalogOutGUIProvider {

    public AnalogOutImpl(USBInterface usbInt) {
        super(usbInt);
    }

    abstract public void setDACCounts(int counts, int channel)
    throws IOException;

    abstract public Integer getDACCounts(int channel);

    abstract public int getDACMinimum();

    abstract public int getDACMaximum();

    abstract public int getDACIncrement();

    abstract public double analogOutCountsToVolts(int counts);

    abstract public boolean isDACPresent()throws IOException;

    abstract public int getDACPins();

}
