package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * AnalogOutImpl_ADC1000.java
 *
 */
public class AnalogOutImpl_ADC1000 extends AnalogOutImpl {

    /**
     * Keeps track of the last set counts
     */
    private Integer lastCounts = null;
    private boolean dacPresent = false;
    private int firmware = 0;
    private boolean firmwareValid = false;
    private int numDACPins = 0;
    private int MIN_COUNTS = 0;
    private int MAX_COUNTS = 0xfff;
    private int COUNTS_STEP = 1;
    private final int DAC_INFO_SLOT = 0x2b;

    /**
     * Set the GUI classname.
     */
    protected String featurePath =
        "analogout.AnalogOutPanel";

    // USB packet stuff
    private double COUNTS_PER_VOLT =
        MAX_COUNTS / 5.0;
    private static final short DATA_OUT = 0x0002;
    private static final short LOW_SPEED_DATA_IN = 0x0087;

    private static final short MAX_PACKET_SIZE = 0x40;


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

    /** Constructor for AnalogOutImpl_ADC1000
     *  @param fw The firmware to check since this implementation only
     *  corresponds to specific firmware version.
     */
    public AnalogOutImpl_ADC1000(USBInterface usbInt, int fw, int pins ) {
        super(usbInt);

        firmware = fw;
        numDACPins = pins;

        try {
            firmwareValid = isFirmwareValid();
            dacPresent = isDACPresent();

            initDAC();
        } catch(IOException e) {
            e.printStackTrace();
        } // end of try-catch

    }

    /**
     * Verify the firmware of the board.<p>
     * Currently we verify that the firmware is >= 1.10.0
     */
    public boolean isFirmwareValid(){
        // check firmware
        if(firmware < 1010000) {
            logger.severe("Firmware must be greater than 1.10.0");
            firmwareValid = false;
        } else {
            firmwareValid = true;
        }
        return firmwareValid;
    }

    /**
     * Perform low level to check if a supported DAC is present
     */
    public boolean isDACPresent() throws IOException {
        synchronized (in) {
            synchronized (out) {

                if(firmwareValid && !dacPresent) {
                    dacPresent = preInitDACCheck();

                    if(!dacPresent) {
                        dacPresent = postInitDACCheck();
                    } // end of if()
                } // end of if()

                return dacPresent;
            } // end of out sync
        } // end of in sync
    }


    /**
     * Verify the presence of the DAC before ADC_Init() has been called.
     */
    private boolean preInitDACCheck() throws IOException {

        synchronized (in) {
            synchronized (out) {
                out[0] = 81;
                out[1] = 0x00;

                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 3);

                int result =
                    ByteRoutines.signedByteToUnsignedByte(in[1]);

                if(result == 240) {
                    persistDAC();
                    return true;
                } else {
                    return false;
                }
            } // end of out sync
        } // end of in sync

    } // end of method preInitDACCheck

    /**
     * Verify the presence of the DAC after ADC_Init() has been called or if
     * preInitDACCheck() returned false
     */
    private boolean postInitDACCheck() throws IOException {

        synchronized (in) {

            synchronized (out) {
                out[0] = 5;
                out[1] = ByteRoutines.getLowByte(ByteRoutines.
                                                 getLowWord(DAC_INFO_SLOT));

                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 17);

                if( 1 == in[2]) {
                    return true;
                } else {
                    return false;
                } // end of if-else

            } // end of out sync
        } // end of in sync

    } // end of method postInitDACCheck
    /**
     * Initializes the Internal DAC feature on the Spectrometer.
     */
    private void initDAC() throws IOException {

        synchronized(in) {
            synchronized (out) {

                if (firmwareValid && dacPresent){
                    out[0] = 80;
                    usb.bulkOut(dataOutEndPoint, out, 1);

                    lastCounts = new Integer(readDACCounts(0));
                } else {
                    lastCounts = null;
                } // end of if-else
            } // end of out sync
        } // end of in sync

    } // end of method initDAC

    /**
     * Sets the USB Peripheral Analog Out DAC value for the desired pin.
     * @param counts This value is between the MIN_COUNTS and MAX_COUNTS.
     * @param channel  the channel or pin we wish to set the counts on
     *
     **/
    public void setDACCounts(int counts, int channel) throws IOException {

        synchronized (out) {

            if(isChannelValid(channel) && dacPresent) {
                // send the command
                out[0] = 82;

                // specify which channel we are to write to
                out[1] = (byte) channel;

                // send the counts
                out[2] = ByteRoutines.getHighByte(ByteRoutines.
                                                  getLowWord(counts));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.
                                                 getLowWord(counts));

                // send out 0x04 bytes
                usb.bulkOut(dataOutEndPoint, out, 4);
                logger.fine("DAC " + channel + " set to " + counts);

                // save the counts
                lastCounts = new Integer(counts);
            }

        } // end out sync

    } // end of method setDACCounts

    /**
     * Reads the DAC counts for the particular channel on the DAC
     *
     * @param channel  the desried channel to read
     */
    public int readDACCounts(int channel) throws IOException {

        synchronized(in){
            synchronized (out) {

                if(isChannelValid(channel) && dacPresent) {
                    // set up to lowspeed read
                    out[0] = 81;

                    // send the channel
                    out[1] = (byte) channel;

                    // send out command
                    usb.bulkOut(dataOutEndPoint, out, 2);

                    // send in the counts
                    usb.bulkIn(lowSpeedInEndPoint, in, 3);
                    int counts = ByteRoutines.makeWord(in[1], in[2]) & 0xFFFF;

                    int mask = 0x0000f000;
                    counts = counts & ~mask;

                    logger.fine("DAC " + channel + ": " + counts);
                    return counts;
                } // end of if()

                return -1;
            } // end out sync
        } // end of in sync
    } // end of method readDACCounts

    /**
     * Determine whether or not the specified channel is valid
     */
    private boolean isChannelValid(int channel) {
        if ( channel < 0 || channel > (numDACPins - 1) ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the voltage seen by the USB analog out port.  Calculated using:
     * \f[ Voltage = Voltage_{counts} / COUNTS\_PER\_VOLT \f]
     *
     * @return The voltage seen by the USB analog out port.
     */
    public double analogOutCountsToVolts( int counts ) {
        return counts / COUNTS_PER_VOLT;
    } // end of method

    /**
     * Return the last set counts for a particular channel
     *
     * @param channel  the channel to check
     * @return the DAC counts as an Integer.<p>
     * 	       If channel is not valid or no supported DAC exists, the last
     *         known counts (possibly null) are returned.
     */
    public Integer getDACCounts(int channel) {

        if(!isChannelValid(channel) || !dacPresent) {
            return lastCounts;
        } else {
            try {
                lastCounts = new Integer(readDACCounts(channel));
            } catch (IOException e){
                e.printStackTrace();
                lastCounts = null;
            } // end of try-catch

            return lastCounts;

        } // end of if-else()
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

    /**
     * Get the number of pins available on the DAC
     * @return the number of DAC pins
     */
    public int getDACPins() {
        return numDACPins;
    }

    /**
     * This will persist the default configuration to the DAC Info Slot
     */
    private void persistDAC()throws IOException {

        // DAC Info 0x2b

        byte[] dac = {
            0x01,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00
        }; // end of instantiation

        // first byte must be set to 1;
        dac[0] = 0x01;

        synchronized (out) {

            // now send over the bytes
            out[0] = 6;
            out[1] = ByteRoutines.getLowByte(
                ByteRoutines.getLowWord(DAC_INFO_SLOT));

            for(int c = 0; c < dac.length; c++) {
                out[c + 2 ] = dac[c];

            } // end of for loop

            usb.bulkOut(dataOutEndPoint, out, 17);

            try {
                Thread.sleep(200);
            } catch(InterruptedException e) {
                logger.severe("EEPROM write might not have completed." +
                              " Please verify.");
                throw new IOException("EEPROM write might not have completed." +
                                      " Please verify.");

            } // end of try-catch


        } // end of out sync


    } // end of method persistDAC

    // GUIProvider methods
    /**
     * @see GUIProvider
     * @return an array of the full classnames to the custom GUI components
     */
    public String[] getFeatureGUIClassnames() {
        return new String[] {
            panelPath + "." + featurePath };
    } // end of method


    private static String __extern__ =
        "__extern__\n" +
        ""+
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;II)V\n" +
        "isFirmwareValid,()Z\n" +
        "isDACPresent,()Z\n" +
        "setDACCounts,(II)V\n" +
        "readDACCounts,(I)I\n" +
        "analogOutCountsToVolts,(I)D\n" +
        "getDACCounts,(I)Ljava/lang/Integer;\n"+
        "getDACMinimum,()I\n" +
        "getDACMaximum,()I\n" +
        "getDACIncrement,()I\n" +
        "getDACPins,()I\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
} // end of class
