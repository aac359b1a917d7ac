/*
 * Drives a single-output DAC with a port-write command 105 followed by a 16-bit count, similar to
 * the analog-in code. Only writes reach the device: getDACCounts returns the value cached by the
 * last setDACCounts. analogOutCountsToVolts passes counts through NumericalMethods.cubicSpline
 * over a table of measured counts-to-volts pairs instead of using a linear scale. The channel
 * argument is ignored, and presence is always reported as true.
 */
package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.spam.numericalmethods.NumericalMethods;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AnalogOutImpl_PSOC
extends AnalogOutImpl {

    public AnalogOutImpl_PSOC(USBInterface usbInt) {
        super(usbInt);
    }

    public void setDACCounts(int counts, int channel)
    throws IOException {
        // Only out is locked because nothing is read back, and the channel plays no part in the
        // bytes sent.
        synchronized(out) {

            // write the counts to the PSoC, high byte first
            out[0] = 105;
            out[1] = 0x10;
            out[2] = 0x02;
            out[3] = 0x03;
            out[4] = 0x02;
            // The cast to short keeps the low 16 bits, sent high byte first: 300 (0x012C) becomes
            // 0x01, 0x2C.
            out[5] = ByteRoutines.getHighByte((short)counts);
            out[6] = ByteRoutines.getLowByte((short)counts);

            usb.bulkOut(dataOutEndPoint, out, 7);

            // Cached so that getDACCounts can answer without a device read.
            lastCounts = new Integer(counts);

            logger.fine("Wrote" + counts + " to the PSoC.");
        }
    }

    public double analogOutCountsToVolts(int counts){


    // The helper and both tables are rebuilt on every call.
    NumericalMethods nm = new NumericalMethods();

    // measured output volts (Ysamples) at given counts (Xsamples)
    double Xsamples[]={0,     1,     2,     3,     4,     5,     10,    15,    20,     25,    30,    35,    40,     50,     60,    75,     90,    100,   125,    150,    175,    200,   225,    250,    275,    300,    350,    400,    450,    465,    475,    480,   482,   483,   485,   487,   488,   489,   490,   491,   492,   511};
    // Both arrays hold 42 entries paired by index, so an edit to one needs the matching edit to
    // the other; for example, 100 counts pairs with 1.028 V.
    double Ysamples[]={0.039,0.040,0.044,0.053,0.064,0.075,0.122,0.178,0.225,0.272,0.327,0.375,0.422,0.525,0.627,0.775,0.925,1.028,1.28,1.53,1.783,2.025,2.279,2.53,2.791,3.044,3.547,4.042,4.546,4.699,4.807,4.863,4.891,4.906,4.943,4.973,5.008,5.1, 5.173,5.176,5.176,5.176};
   
    // Wraps the single requested count so that one point is evaluated; value[0] holds its voltage.
    double Xdata[]={counts};


    double value[] = nm.cubicSpline(Xsamples, Ysamples, Xdata);

        return value[0];
}

    public Integer getDACCounts(int channel){
        // Null until the first setDACCounts, whatever channel is asked for.
        return lastCounts;
    }

    public int getDACMinimum() {
        return MIN_COUNTS;
    }

    public int getDACMaximum() {
        return MAX_COUNTS;
    }

    public int getDACIncrement() {
        return COUNTS_STEP;
    }

    public boolean isDACPresent() throws IOException{
        return true;
    }

    public int getDACPins() {
        return 1;
    }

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

    protected String featurePath = "analogout.AnalogOutPanel";

    private Integer lastCounts = null;

    private int MIN_COUNTS  =    0;
    private int MAX_COUNTS  =  510;
    private int COUNTS_STEP =    1;

    private final static short DATA_OUT             = 0x0001;

    private final static short LOW_SPEED_DATA_IN    = 0x0081;

    private final static short MAX_PACKET_SIZE      = 512;

    private double COUNTS_PER_VOLT = MAX_COUNTS/5.0;
}
