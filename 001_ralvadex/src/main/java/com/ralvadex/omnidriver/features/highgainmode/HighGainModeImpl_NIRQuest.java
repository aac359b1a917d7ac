package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * The NIRQuest USB implementation for a high gain mode feature for spectrometers supporting the <code>High Gain</code>
 * mode. It is the client's responsibility to know what devices will support this interface. So when there is a doubt the
 * client can check for this interface, before asking the spectrometer to retrieve a feature that does not exist.
 **/
public class HighGainModeImpl_NIRQuest extends HighGainModeImpl {
    /**
     * The methods below use the literal 17, both as this slot and as a transfer length, so
     * changing this field alone changes neither.
     */
    protected final int HIGH_GAIN_SLOT = 17;
    private static final short DATA_OUT = 1;
    private static final short LOW_SPEED_DATA_IN = (short) 0x81;
    private static final short MAX_PACKET_SIZE = 512;

    /**
     * Constructor for HighGainModeImpl_NIRQuest class.
     *
     * @param usb reference to the USB interface.
     * @param spec reference to the spectrometer.
     **/
    public HighGainModeImpl_NIRQuest(USBInterface usb, Spectrometer spec) {
        super(usb, spec);
        // The parent's field initializers have already built 64-byte descriptors; replacing them
        // after super() switches this device to endpoints 1 and 0x81 with 512-byte packets.
        dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
        lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    }

    /**
     * Set the InGaAs detector to be in the high gain mode (input: true = high gain mode; false = low gain mode).
     **/
    public void setHighGain(boolean gain) throws IOException {
        // The two branches differ only in out[2]: 1 for high gain, 0 for low gain.
        synchronized (out) {
            if (gain) {
                out[0] = 0x6A;
                out[1] = 0x44;
                out[2] = 0x01;
                out[3] = 0x00;
            } else {
                out[0] = 0x6A;
                out[1] = 0x44;
                out[2] = 0x00;
                out[3] = 0x00;
            }

            usb.bulkOut(dataOutEndPoint, out, 4);
        }
    }

    /**
     * Stores whether the high gain mode is on by default.
     **/
    public void setHighGainDefault(boolean gain) throws IOException {
        // Locks are taken in before out, the same order as getHighGainDefault, so the two methods
        // cannot each hold one lock and wait for the other.
        synchronized (in) {
            synchronized (out) {
                /* Read EEPROM[HIGH_GAIN_SLOT] */
                out[0] = 0x05;
                out[1] = 17;
                usb.bulkOut(dataOutEndPoint, out, 2);
                // The slot is read first and copied into out so that the write keeps every other
                // byte of the slot and changes only bytes 0, 1 and 10.
                usb.bulkIn(lowSpeedInEndPoint, in, 17);

                /* Set EEPROM[HIGH_GAIN_SLOT] */
                // Copy property to the output buffer
                for (int jj = 0; jj < 17; jj++) {
                    out[jj] = in[jj];
                }

                // Set the property and command/length
                out[0] = 0x06;                                 // Write EEPROM command
                // The length byte is the low byte of 17, i.e. 0x11.
                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(17)); // length
                // Byte 10 holds the default flag; getHighGainDefault reads the same offset.
                out[10] = gain ? (byte) 0x01 : (byte) 0x00;
                usb.bulkOut(dataOutEndPoint, out, 17);

                // Pause to allow EEPROM to complete
                try {
                    // The 200 ms wait happens while both locks are held, so no other command
                    // reaches the device during the EEPROM write. An interrupt is reported as an
                    // IOException.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    logger.severe("EEPROM write might not have completed. Please verify.");
                    throw new IOException("EEPROM write might not have completed. Please verify.");
                }

            }
        }
    }

    /**
     * Retrieves the default high gain mode for the spectrometer.
     *
     * @return the high gain mode.
     * @throws IOException An error has occurred.
     **/
    public boolean getHighGainDefault() throws IOException {
        synchronized (in) {
            synchronized (out) {
                /* Read EEPROM[HIGH_GAIN_SLOT] */
                out[0] = 0x05;
                out[1] = 17;
                usb.bulkOut(dataOutEndPoint, out, 2);
                usb.bulkIn(lowSpeedInEndPoint, in, 17);

                /* Get EEPROM[HIGH_GAIN_SLOT] */
                if (1 == in[10])
                {
                    // Only a byte value of exactly 1 counts as high gain; any other value gives
                    // false.
                    return true;
                } else {
                    return false;
                }

            }
        }
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\nsetHighGain,(Z)V\nsetHighGainDefault,(Z)V\ngetHighGainDefault,()Z\n";
}
