/*
 * Drives a 16-bit current-output DAC on the LS450 by writing a three-byte command to a USB bulk
 * endpoint. It reuses the output buffer and USB handle inherited from the single-strobe feature.
 * Readback of the DAC value comes from a local cache of the last value written, not from the
 * device.
 */
package com.ralvadex.omnidriver.features.currentout;

import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class CurrentOutImpl_LS450
        extends SingleStrobeImpl
        implements CurrentOutGUIProvider {

    protected String featurePath = "currentout.CurrentOutPanel";

    private USBEndpointDescriptor dataOutEndPoint = null;
    /**
     * Stays null until the first setDACCounts call completes without an exception.
     */
    private Integer lastCounts = null;
    private int MIN_COUNTS = 0;
    private int MAX_COUNTS = 65535;
    private int COUNTS_STEP = 1;

    public CurrentOutImpl_LS450(USBInterface usbInt, USBEndpointDescriptor endPoint) {
        super(usbInt);
        this.dataOutEndPoint = endPoint;
    }

    /**
     * Maps the 0 to 65535 count range linearly onto 4 to 20 mA: 0 gives 4 mA, 65535 gives 20 mA,
     * and 32768 gives about 12.0 mA.
     */
    @Override
    public double analogOutCountsToMilliamps(int counts) {
        return 4 + (counts * 16.0 / MAX_COUNTS);
    }

    @Override
    public Integer getDACCounts() {
        return lastCounts;
    }

    @Override
    public int getDACIncrement() {
        return COUNTS_STEP;
    }

    @Override
    public int getDACMaximum() {
        return MAX_COUNTS;
    }

    @Override
    public int getDACMinimum() {
        return MIN_COUNTS;
    }

    @Override
    public void setDACCounts(int counts) throws IOException {
        // Locking the shared out buffer keeps concurrent writers from interleaving bytes. Only the
        // low 16 bits of counts are sent, low byte first, so 65536 goes out as two zero bytes.
        synchronized (out) {
            out[0] = (byte) 0x25;
            out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));
            out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
            usb.bulkOut(dataOutEndPoint, out, 3);
            // The cache is updated only after bulkOut returns, so a failed transfer leaves the
            // previous value in place.
            lastCounts = new Integer(counts);
        }
    }

    @Override
    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/uniusb/USBEndpointDescriptor;)V\n" +
            "analogOutCountsToMilliamps,(I)D\n" +
            "getDACCounts,()Ljava/lang/Integer;\n" +
            "getDACIncrement,()I\n" +
            "getDACMaximum,()I\n" +
            "getDACMinimum,()I\n" +
            "setDACCounts,(I)V\n" +
            "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
