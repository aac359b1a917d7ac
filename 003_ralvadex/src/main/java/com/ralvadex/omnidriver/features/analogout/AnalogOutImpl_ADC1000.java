package com.ralvadex.omnidriver.features.analogout;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Analog-out feature for the ADC1000. It drives a DAC with counts from 0 to 4095 over USB bulk
 * endpoints. Every command is built in the shared out buffer, so each exchange holds the out lock,
 * and the in lock too when it reads a reply.
 */
public class AnalogOutImpl_ADC1000 extends AnalogOutImpl {
    private Integer lastCounts = null;
    /**
     * Is at least one DAC pin present
     */
    private boolean dacPresent = false;
    /**
     * Encoded firmware version. isFirmwareValid compares it with 1001000, which its log message
     * reports as 1.01.0.
     */
    private int firmware = 0;
    private boolean firmwareValid = false;
    private int numDACPins = 0;
    private int MIN_COUNTS = 0;
    private int MAX_COUNTS = 4095;
    private int COUNTS_STEP = 1;
    private final int DAC_INFO_SLOT = 0x2B;  // 43 or 0x2B
    protected String featurePath = "analogout.AnalogOutPanel";
    /** DAC counts per volt over a 0-5 V range */
    private double COUNTS_PER_VOLT = MAX_COUNTS / 5.0;
    private static final short DATA_OUT = 2;
    private static final short LOW_SPEED_DATA_IN = 135;
    private static final short MAX_PACKET_SIZE = 64;
    public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
            (byte)7,
            (byte)5,
            DATA_OUT,
            (byte)2,
            MAX_PACKET_SIZE,
            (byte)0);
    public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte)7,
            (byte)5,
            LOW_SPEED_DATA_IN,
            (byte)2,
            MAX_PACKET_SIZE,
            (byte)0);

    /**
     * Order matters here. The firmware check sets firmwareValid, and isDACPresent and initDAC both
     * depend on it. An IOException is only printed, so a failed probe leaves dacPresent false.
     * After that, setDACCounts does nothing and readDACCounts returns -1.
     */
    public AnalogOutImpl_ADC1000(USBInterface usbInt, int fw, int pins) {
        super(usbInt);
        this.firmware = fw;
        numDACPins = pins;
        try {
            firmwareValid = isFirmwareValid();
            dacPresent = isDACPresent();
            initDAC();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is the firmware version on this spectrometer
     * sufficient to support the DAC functionality?
     *
     * @return if firmware is valid
     */
    public boolean isFirmwareValid() {
        if (firmware < 1001000) {
            logger.severe("Firmware must be at least 1.01.0");
            firmwareValid = false;
        } else {
            firmwareValid = true;
        }
        return firmwareValid;
    }

    /**
     * Determine if a DAC pin is present on the board
     *
     * @return if DAC is present
     */
    public boolean isDACPresent() throws IOException {
        synchronized (in) {
        synchronized (out) {
            // The device is probed at most until a DAC is found; after that the cached true is
            // returned with no USB traffic. With invalid firmware it is never probed.
            if (firmwareValid && false == dacPresent) {
                // if firmware is valid and we have not yet confirmed DAC,
                // check for it first before doing anything else
                dacPresent = preInitDACCheck();
                // The first probe failed, so this falls back to the DAC flag stored in EEPROM slot
                // 0x2B.
                if (!dacPresent) {
                    dacPresent = postInitDACCheck();
                }
            }
            return dacPresent;
        }
        }
    }

    /**
     * Queries channel 0 and reads a 3-byte reply. A byte 1 of 0xF0 counts as a DAC, and the flag
     * is then written to EEPROM through persistDAC.
     */
    private boolean preInitDACCheck() throws IOException {
        synchronized (in) {
            synchronized (out) {
                out[0] = (byte)(0x51);
                out[1] = (byte)(0x00);
                usb.bulkOut(dataOutEndPoint, out, 2);
                //get and decode response
                usb.bulkIn(lowSpeedInEndPoint, in, 3);
                // Java bytes are signed, so 0xF0 arrives as -16. Compared directly with 0xF0
                // (240), it would never match.
                int result = ByteRoutines.signedByteToUnsignedByte(in[1]);
                if (0xF0 == result) {
                    persistDAC();
                    return true;

                } else {
                    return false;
                }
            }
        }
    }

    private boolean postInitDACCheck() throws IOException {
        synchronized (in) {
            synchronized (out) {
                out[0] = (byte)(0x05);
                // Slot 43 reduced to its low byte.
                out[1] = (byte)(ByteRoutines.getLowByte(ByteRoutines.getLowWord(DAC_INFO_SLOT))); // 0x2B
                usb.bulkOut(dataOutEndPoint, out, 2);
                // The reply is 17 bytes, but only byte 2 is inspected. A value of 1 there means
                // the DAC flag is set.
                usb.bulkIn(lowSpeedInEndPoint, in, 17);
                if (1 == in[2]) {
                    return true;

                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Initialize the DAC if the firmware is valid and a DAC is present.
     */
    private void initDAC() throws IOException {
        synchronized (in) {
            synchronized (out) {
                // The single-byte 0x50 command goes out only when both checks passed; otherwise
                // nothing is sent.
                if (firmwareValid && dacPresent) {
                    out[0] = (byte)(0x50);
                    usb.bulkOut(dataOutEndPoint, out, 1);
                    lastCounts = new Integer(readDACCounts(0));
                } else {
                    lastCounts = null;
                }
            }
        }
    }

    /**
     * Set a bit value in an analog out channel
     *
     * @param counts The number of counts to try to set the channel to
     * @param channel The channel to set
     */
    public void setDACCounts(final int counts, final int channel) throws IOException {
        synchronized (out) {
            // For an invalid channel or no DAC, this call silently does nothing and the cache
            // stays unchanged.
            if (isChannelValid(channel) && dacPresent) {
                //write
                out[0] = (byte)(0x52);
                out[1] = (byte)(channel);
                // Counts are sent high byte first from the low 16 bits. For example, 4095 (0x0FFF)
                // goes out as 0x0F, 0xFF. The value is not checked against MIN_COUNTS or
                // MAX_COUNTS here.
                out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
                out[3] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));
                usb.bulkOut(dataOutEndPoint, out, 4);
                logger.fine("DAC " + channel + " set to " + counts);
                //set last counts values
                lastCounts = new Integer(counts);
            }
        }
    }

    /**
     * Read the bit value in an analog out channel
     *
     * @param channel The channel to read
     * @return the counts set in the channel, -1 if error
     */
    public int readDACCounts(int channel) throws IOException {
        synchronized (in) {
            synchronized (out) {
                if (isChannelValid(channel) && dacPresent) {
                    out[0] = (byte)(0x51);
                    out[1] = (byte)(channel);

                    usb.bulkOut(dataOutEndPoint, out, 2);

                    usb.bulkIn(lowSpeedInEndPoint, in, 3);
                    // Byte 1 is the high byte and byte 2 the low byte. For example, 0x3F, 0xFF
                    // gives 0x3FFF, which the mask below reduces to 0x0FFF = 4095.
                    int i = ByteRoutines.makeWord(in[1], in[2]) & 0xFFFF;

                    // we need to clear out the control bits at the high nibble
                    i = i & ~0xf000;
                    logger.fine("DAC " + channel + ": " + i);
                    return i;
                }
            }
        }
        // Returned for an out-of-range channel or when no DAC is present.
        return -1;
    }

    /**
     * Is this a valid channel on this spectrometer?
     *
     * @param channel The channel to validate
     * @return boolean True if the channel is valid, otherwise false
     */
    private boolean isChannelValid(final int channel) {
        // Valid channels run from 0 to numDACPins-1. With zero pins, no channel is valid.
        if (channel >= 0 && channel <= (numDACPins-1)) {
            return true;
        }
        return false;
    }

    /**
     * Convert from analog out counts to voltage
     */
    public double analogOutCountsToVolts(final int counts) {
        // COUNTS_PER_VOLT is 4095 / 5.0 = 819, so 2048 counts gives about 2.50 V.
        return ((double)counts / COUNTS_PER_VOLT);
    }

    /**
     * Get the value that the DAC is set to
     *
     * @return int The Count Value
     */
    public Integer getDACCounts(final int channel) {
        // For an invalid channel or no DAC, this returns the cached value without touching the
        // device, and that value may be null. A failed read returns null.
        if (isChannelValid(channel) && dacPresent) {
            // pull counts off the spectrometer
            try {
                lastCounts = new Integer(readDACCounts(channel));
            } catch (IOException e) {
                e.printStackTrace();
                lastCounts = null;
            }
        }
        return lastCounts;
    }

    /**
     * Get the minimum number of DAC counts
     *
     * @return int The minimum number of counts available
     */
    public int getDACMinimum() { return MIN_COUNTS; }

    /**
     * Get the maximum number of DAC counts
     *
     * @return int The maximum number of counts available
     */
    public int getDACMaximum() { return MAX_COUNTS; }

    /**
     * Get the increment that the DAC can be changed by
     *
     * @return int The increment
     */
    public int getDACIncrement() { return COUNTS_STEP; }

    /**
     * @see AnalogOut#getDACPins()
     */
    public int getDACPins() {
        return numDACPins;
    }

    /**
     * persist the DAC entry to EEPROM
     */
    private void persistDAC() throws IOException {
        // The 15-byte payload has only its first byte set to 1; the rest stay zero.
        byte[] dac = new byte[15];
        dac[0] = 1;

        synchronized(out) {
            out[0] = (byte)(0x06);
            out[1] = (byte)(ByteRoutines.getLowByte(ByteRoutines.getLowWord(DAC_INFO_SLOT))); // 0x2B
            for (int i=0; i<dac.length; i++) {
                out[2 + i] = dac[i];
            }
            usb.bulkOut(dataOutEndPoint, out, 2 + dac.length);
            try {
                // The 200 ms pause gives the EEPROM write time to finish. An interrupt means
                // completion can't be assumed, so it is reported as an IOException.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                logger.severe("EEPROM write might not have completed. Please verify.");
                throw new IOException("EEPROM write might not have completed. Please verify.");
            }
        }
    }


    /**
     * Get a list of GUI panels we can use to control the device
     *
     * @return String[] The list of files to create in form package.classname
     */
    public String [] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

    private static String __extern__ =
        "__extern__\n" +
        "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;II)V\n" +
        "isFirmwareValid,()Z\n" +
        "isDACPresent,()Z\n" +
        "setDACCounts,(II)V\n" +
        "readDACCounts,(I)I\n" +
        "analogOutCountsToVolts,(I)D\n" +
        "getDACCounts,(I)Ljava/lang/Integer;\n" +
        "getDACMinimum,()I\n" +
        "getDACMaximum,()I\n" +
        "getDACIncrement,()I\n" +
        "getDACPins,()I\n" +
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
        "";
}
