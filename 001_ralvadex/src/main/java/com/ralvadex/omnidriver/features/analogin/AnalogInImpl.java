/*
 * Reads an analog input voltage through two bulk-out commands and one two-byte bulk-in reply.
 * getVoltageIn sends a five-byte setup command (105), waits 10 ms, then sends command 104. It then
 * reads the ADC word and divides it by COUNTS_PER_VOLT. The inherited in and out buffers are both
 * locked for the whole exchange, so another call that locks the same buffers cannot interleave its
 * bytes.
 */
package com.ralvadex.omnidriver.features.analogin;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AnalogInImpl
extends USBFeature
implements AnalogInGUIProvider {

    public AnalogInImpl(USBInterface usbInt) {
        super(usbInt);
    }

    public double getVoltageIn()
    throws IOException {

        // Locks in before out, the same order the analog-out code uses; taking the two locks in
        // the opposite order elsewhere could deadlock.
        synchronized(in) {
            synchronized(out) {

                int value = -1;

                // direct port access to prepare the PSoC for the ADC read
                out[0] = 105;
                out[1] = 0x10;
                out[2] = 0x02;
                out[3] = 0x01;
                out[4] = 0x01;

                usb.bulkOut(dataOutEndPoint, out, 5);

                // An interrupted sleep is only logged, and the read still goes ahead after the
                // shorter wait.
                try{ Thread.sleep(10); } catch(InterruptedException e) {
                    logger.severe("PSoC read error.");
                    e.printStackTrace();
                }

                // read the ADC
                out[0] = 104;
                usb.bulkOut(dataOutEndPoint, out, 1);

                // The reply is two bytes, which ByteRoutines.makeWord combines into one count
                // value.
                usb.bulkIn(lowSpeedInEndPoint, in, 2);
                value = ByteRoutines.makeWord(in[0], in[1]);

                logger.fine("Performed ADC read on the PSoC.");

                // This is floating-point division because COUNTS_PER_VOLT is a double: 8191 counts
                // give 5.0 V and 0 counts give 0.0 V.
                return value/COUNTS_PER_VOLT;
            }
        }
    }

    @Override
    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    public USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor(
                (byte) 7,
                (byte) 5,
                DATA_OUT, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

    public USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor(
                (byte) 7,
                (byte) 5,
                LOW_SPEED_DATA_IN, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

    protected String featurePath = "analogin.AnalogInPanel";

    private final static short DATA_OUT = 0x0001;

    private final static short LOW_SPEED_DATA_IN = 0x0081;

    /**
     * (2^13 - 1) / 5 = 1638.2 counts per volt, so a full 13-bit reading of 8191 maps to 5 V.
     */
    private final double COUNTS_PER_VOLT =
        (Math.pow(2,13.0)- 1)/5.0;

    private final static short MAX_PACKET_SIZE = 512;
}
