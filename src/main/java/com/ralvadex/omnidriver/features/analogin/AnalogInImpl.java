package com.ralvadex.omnidriver.features.analogin;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 *
 * This class is the software implementation of the Analog In USB feature.<p>
 *
 * This class is for all spectrometers that use the USB analog in feature.<p>
 *
 * The Analog In port is a high-impedance input analog-to-digital converter.
 * The analog in port can accept input up to 5 volts. <p>
 *
 * The usb analog in port uses a conversion of
 *
 * \f[ Reading = (Voltage) * (2^{13}-1)/(5V) \f]
 *
 * The analog port will return 8191 for 5 volts.
 *
 */

public class AnalogInImpl extends USBFeature implements AnalogInGUIProvider {

    // Private Objects
    /**
     * Defines a constant used to calculate the voltage from the counts
     * returned by the board.<p>
     *
     * \f[COUNTS\_PER\_VOLT = (2^{13} - 1) / 5 \f]
     */
    private final double COUNTS_PER_VOLT =
        (Math.pow(2, 13) - 1 ) / 5.0;

    // USB packet stuff
    private static final short DATA_OUT = 0x0001;
    private static final short LOW_SPEED_DATA_IN = 0x0081;

    /**
     * The data out endpoint.
     */
    public USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor((byte) 0x07, (byte) 0x05,
                                  DATA_OUT,
                                  (byte) 0x02,
                                  MAX_PACKET_SIZE,
                                  (byte) 0x00);

    /**
     * The low speed data in endpoint.
     */
    public USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor((byte) 0x07, (byte) 0x05,
                                  LOW_SPEED_DATA_IN,
                                  (byte) 0x02,
                                  MAX_PACKET_SIZE,
                                  (byte) 0x00);

    /**
     * Set the GUI classname.
     */
    protected String featurePath =
        "analogin.AnalogInPanel";


    /**
     * Defines the maximum size of the packets used to communicate with the
     * spectrometer.
     */
    private static final short MAX_PACKET_SIZE = 0x200;


    /**
     * Creates an instance of an Analog In implementation.  This is only called
     * if the feature is present.
     */
    public AnalogInImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /**
     * Returns the voltage seen by the USB analog in port.  Calculated using:
     * \f[ Voltage = Voltage_{counts} / COUNTS\_PER\_VOLT \f]
     *
     * @return The voltage seen by the USB analog in port.
     */
    public double getVoltageIn() throws IOException {

        synchronized (in) {
            synchronized (out) {
                int value = -1;

                out[0] = 105;
                out[1] = 16;
                out[2] = 2;
                out[3] = 0x01;
                out[4] = 0x01;
                usb.bulkOut(dataOutEndPoint, out, 0x05);

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e ) {
                    logger.severe("PSoC read error.");
                    e.printStackTrace();
                } // end of try-catch

                // now read the two-byte ADC value

                out[0] = 104;
                usb.bulkOut(dataOutEndPoint, out, 1);
                usb.bulkIn(lowSpeedInEndPoint, in, 2);
                value = ByteRoutines.makeWord(in[0], in[1] );
                logger.fine("Performed ADC read on the PSoC.");
                return value / COUNTS_PER_VOLT ;

            } // end of out sync block;
        } // end of in sync block

    } // end of method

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
        "getVoltageIn,()D\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
