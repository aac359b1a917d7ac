package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.sha.SHAConstants;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.Vector;

/**
 * <p>
 * This implementation of the I2C Bus feature is for spectrometers accessed
 * with the SHA method.
 * </p>
 * 
 * 
 */
public class I2CBusImpl_SHA extends USBFeature implements I2CBusGUIProvider {
    private int[][] rawIntData;

    // the protected path to this class' GUI panel
    protected String featurePath = "i2cbus.I2CPanel";

    private SHAConstants consts;

    private Spectrometer spectrometer;

    // endpoint addresses
    private static final short DATA_OUT = 0x01;
    /**
     * These are IN endpoint 1 and OUT endpoint 1, with 512-byte packets.
     */
    private static final short LOW_SPEED_DATA_IN = 0x81;

    // maxPacketSize
    private static final short MAX_PACKET_SIZE = 512;

    //These two endpoints are used to send data that will set/get the I2C Bus data
    public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
            (byte) 7, (byte) 5, DATA_OUT, (byte) 2, MAX_PACKET_SIZE, (byte) 0);
    public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte) 7, (byte) 5, LOW_SPEED_DATA_IN, (byte) 2, MAX_PACKET_SIZE,
            (byte) 0);

    /**
     * A constructor for building an instance of this class.
     * 
     * @param usbInt
     *            the USB interface
     * @param spectrometer
     *            the spectrometer
     */
    public I2CBusImpl_SHA(USBInterface usbInt, Spectrometer spectrometer) {
        super(usbInt);
        this.spectrometer = spectrometer;
    }

    /**
     * gets a byte array from the device at <B>address</B>; the number of
     * bytes read is derived from the address.
     * 
     * @param address
     *            the I2C address
     * @param length
     *            the I2C length (ignored)
     * @return the byte array read from the I2C device.
     * @exception IOException
     *                thrown in case there was an I/O problem with the USB
     *                connection.
     */
    public byte[] getI2CBytes(byte address, byte length) throws IOException {

        byte[] i2c;

        synchronized (in) {

            synchronized (out) {

                // The length argument is overwritten: it becomes address - 1, capped at 60 for
                // addresses above 61. Address 10 gives 9 bytes and address 61 gives 60.
                if (address > 61)
                    length = 60;
                else
                    length = (byte) (address - 1);

                // Address 1 gives an empty array. Address 0, or any negative address other than
                // -128, gives a negative length and throws here.
                i2c = new byte[length];

                out[0] = (byte) 0x60;
                out[1] = address;
                // The address is sent in both the address and the length positions, and no
                // separate length goes to the device.
                out[2] = address;
                usb.bulkOut(dataOutEndPoint, out, 3);
                // The reply size follows the address, not the length. Address 100 reads 103 bytes,
                // so in must hold 3 + address bytes.
                usb.bulkIn(lowSpeedInEndPoint, in, 3 + address);

                // The device echoes the address in in[1], and the data starts at in[4], one byte
                // later than in I2CBusImpl. On a mismatch the zero-filled array is returned with
                // no exception.
                if (in[1] == address) {
                    for (int i = 4; i < length + 4; i++) {
                        i2c[i - 4] = in[i];
                    }
                } else
                    logger.warning("I2C: invalid I2C address.");

                logger.fine("Performed a read on the I2C pins.");

            }
        }

        return i2c;
    }

    /**
     * Sets the byte array <B>i2c</B> at the address <B>address</B> for the
     * length <B>length</B> of the I2C device.
     * 
     * @param address
     *            the starting address to write to
     * @param length
     *            the number of bytes to write
     * @param i2c
     *            the byte array to write to the I2C device
     * @return the end result of the I2C bus byte transfer
     * @exception IOException
     *                thrown in case there was an I/O problem with the USB
     *                connection.
     */
    public int setI2CBytes(byte address, byte length, byte[] i2c)
            throws IOException {

        byte status;

        // This uses the same in-then-out lock order as I2CBusImpl.
        synchronized (in) {
            synchronized (out) {

                String result = "";
                out[0] = (byte) 0x61;
                out[1] = address;
                out[2] = length;

                // This is the same frame as the base write: 0x61, address, length, then data. i2c
                // needs at least length bytes.
                for (int i = 3; i < (length + 3); i++) {
                    out[i] = i2c[i - 3];
                }

                usb.bulkOut(dataOutEndPoint, out, 3 + length);

                usb.bulkIn(lowSpeedInEndPoint, in, 1);

                // Unlike I2CBusImpl, a failed status does not throw. It is only logged and
                // returned, so callers must check for 0x08.
                switch (in[0]) {
                case 0x00: // 00h I2C bus idle
                    result = "I2C bus idle";
                    break;
                case 0x01: // 01h I2C bus Sending Data
                    result = "I2C bus Sending Data";
                    break;
                case 0x02: // 02h I2C bus Receiving Data
                    result = "I2C bus Receiving Data";
                    break;
                case 0x03: // 03h I2C bus Receiving first byte of string
                    result = "I2C bus Receiving first byte of string";
                    break;
                case 0x05: // 05h I2C bus in waiting for STOP condition
                    result = "I2C bus in waiting for STOP condition";
                    break;
                case 0x06: // 06h I2C experienced Bit Error
                    result = "I2C experienced Bit Error";
                    break;
                case 0x07: // 07h I2C experienced a Not Acknowledge (NAK)
                            // Condition
                    result = "I2C experienced a Not Acknowledge (NAK) Condition";
                    break;
                case 0x08: // 08h I2C experienced successful transfer
                    result = "I2C experienced successful transfer";
                    break;
                case 0x09: // 09h I2C bus timed out
                    result = "I2C bus timed out";
                    break;
                default:
                    result = "Error in writing to the I2C bus";
                    break;
                }
                logger.fine("Set I2C: " + result);
                status = in[0];
            }
        }
        return status;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
     */
    public String[] getFeatureGUIClassnames() {
        Vector features = new Vector();
        features.add(panelPath + "." + featurePath);
        return (String[]) features.toArray(new String[0]);
    }
}
