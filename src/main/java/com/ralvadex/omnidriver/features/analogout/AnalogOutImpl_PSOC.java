package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.spam.numericalmethods.NumericalMethods;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * This class is the software implementation of the Analog Out USB feature.<p>
 *
 * This class is for all spectrometers that use the USB analog out feature.<p>
 *
 * The software value can be no less than 0 and no greater than 510.<p>
 *
 * The counts are converted to volts by cubic spline interpolation over a
 * table of sample points.
 */

public class AnalogOutImpl_PSOC extends AnalogOutImpl {


    /**
     * Keeps track of the last set counts
     */
    private Integer lastCounts = null;

    // PWM software values can be 0-510.
    private int MIN_COUNTS = 0x0000;
    private int MAX_COUNTS = 0x01fe;
    private int COUNTS_STEP = 0x0001;

    /**
     * Set the GUI classname.
     */
    protected String featurePath =
        "analogout.AnalogOutPanel";

    // USB packet stuff
    private static final short DATA_OUT = 0x0001;
    private static final short LOW_SPEED_DATA_IN = 0x0081;

    private static final short MAX_PACKET_SIZE = 0x200;


    public USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor((byte) 0x07, (byte) 0x05,
                                  DATA_OUT,
                                  (byte) 0x02,
                                  MAX_PACKET_SIZE,
                                  (byte) 0x00);

    public USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor((byte) 0x07, (byte) 0x05,
                                  LOW_SPEED_DATA_IN,
                                  (byte) 0x02,
                                  MAX_PACKET_SIZE,
                                  (byte) 0x00);


    /**
     * a constant used to calculate the voltage from the PWM software counts
     * returned by the board.<p>
     * \f[COUNTS\_PER\_VOLT = MAX\_COUNTS / 5 \f]
     */
    private double COUNTS_PER_VOLT =
        MAX_COUNTS / 5.0;

    public AnalogOutImpl_PSOC(USBInterface usbInt) {
        super(usbInt);
    } // end of constructor

    /**
     * Sets the USB Peripheral Analog Out DAC value (PWM)
     * There are 0-510 possible values.
     * @param counts This value is between the MIN_COUNTS and MAX_COUNTS.
     */
    public void setDACCounts( int counts, int channel )
        throws IOException {

        synchronized (out) {
            // send the command
            out[0] = 105;
            out[1] = 16;
            out[2] = 2;
            out[3] = 3;
            out[4] = 2;
            out[5] = ByteRoutines.getHighByte((short) counts);
            out[6] = ByteRoutines.getLowByte((short) counts);

            // send out 0x07 bytes
            usb.bulkOut(dataOutEndPoint, out, 7);
            lastCounts = new Integer(counts);
            logger.fine("Wrote" + counts + " to the PSoC." );
        }  // end of out sync

    } // end method setDACCounts


    /**
     * Returns the voltage seen by the USB analog out port for the given
     * counts, interpolated with a cubic spline.
     * @return The voltage seen by the USB analog out port.
     */
    public double analogOutCountsToVolts( int counts ) {
        NumericalMethods nm = new NumericalMethods();
        // sample counts
        double[] Xsamples = {0.0,
                             1.0,  2.0,  3.0,  4.0,  5.0,
                             10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0,
                             50.0, 60.0, 75.0, 90.0, 100.0, 125.0, 150.0,
                             175.0, 200.0, 225.0, 250.0, 275.0,
                             300.0, 350.0, 400.0, 450.0, 465.0, 475.0,
                             480.0, 482.0, 483.0, 485.0, 487.0, 488.0,
                             489.0, 490.0, 491.0, 492.0,
                             511.0};
        // corresponding output voltages
        double[] Ysamples = {0.039,
                             0.040,0.044,0.053,0.064,0.075,
                             0.122, 0.178, 0.225, 0.272, 0.327, 0.375, 0.422,
                             0.525, 0.627, 0.775, 0.925, 1.028, 1.28, 1.53,
                             1.783, 2.025, 2.279, 2.53, 2.791,
                             3.044, 3.547, 4.042, 4.546, 4.699, 4.807,
                             4.863, 4.891, 4.906, 4.943, 4.973, 5.008,
                             5.1, 5.173, 5.176, 5.176,
                             5.176};

        double[] value = nm.cubicSpline(Xsamples, Ysamples, new
                                        double[] {counts} );

        return value[0];
    } // end of method

    /**
     * Return the last set counts for a particular channel<p>
     * At this point the channel is ignored but is left in the method.
     * @param channel  the channel to check
     * @return the DAC counts as an Integer.
     */
    public Integer getDACCounts(int channel) {
        return lastCounts;
    } // end of method

    public int getDACMinimum() {
        return MIN_COUNTS;
    }

    public int getDACMaximum() {
        return MAX_COUNTS;
    }

    public int getDACIncrement() {
        return COUNTS_STEP;
    }

    public boolean isDACPresent() throws IOException {
        return true;
    }

    public int getDACPins() {
        return 1;
    }

    // GUIProvider methods

    public String[] getFeatureGUIClassnames() {
        return new String[] {
            panelPath + "." +
                featurePath};
    } // end of method

    private static String __extern__ =
        "__extern__\n" +
        ""+
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
        "setDACCounts,(II)V\n" +
        "analogOutCountsToVolts,(I)D\n" +
        "getDACCounts,(I)Ljava/lang/Integer;\n"+
        "getDACMinimum,()I\n" +
        "getDACMaximum,()I\n" +
        "getDACIncrement,()I\n" +
        "isDACPresent,()Z\n" +
        "getDACPins,()I\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";

} // end of class
