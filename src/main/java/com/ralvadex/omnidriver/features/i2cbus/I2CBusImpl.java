package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * The <I>I2CBusImpl.java</I> class provides an implementation of the
 * <I>I2CBus.java</I> interface complete with a GUI panel excluding action
 * listeners that enables the user to interact with an I2C Bus.
 * <p>
 * Sending a byte buffer via the USB port sends <b>out[0]</b> with the command
 * code and <b>address</b> is set to <B>out[1]</B>. Both the <b>length</b>
 * parameter and and the byte array, <b>byte[] i2c</b> are dependent on the
 * device.
 * </p>
 * <p>
 * As always check <b>in[0]</b> value after each I2C communication to determine
 * if the communication was successful.
 * </p>
 */
public abstract class I2CBusImpl extends USBFeature implements I2CBusGUIProvider {

    /** the protected path to this class' GUI panel */
    protected String featurePath = "i2cbus.I2CPanel";

    /**
     * EndPoints: We declare them public so that the usb endpoints can be
     * configured.
     *  
     */
    public USBEndpointDescriptor dataOutEndPoint = null;
    /**
     * Both endpoints stay null until a subclass assigns them, and they must be set before either
     * transfer method runs.
     */
    public USBEndpointDescriptor lowSpeedInEndPoint = null;

    // success return value indicating bytes were transferred
    private static final int SUCCESS = 0x08;

    /**
     * Sets a byte array <B>i2c</B> to address <B>address</B> for a length of
     * <B>length</B> on an I2C peripheral.
     * 
     * @param address
     *            the the starting address of the byte array to be send to the
     *            I2C peripheral
     * @param length
     *            the length of the byte array
     * @param i2c
     *            the byte array to send to the I2C peripheral.
     * @return the success of the I2C transfer
     * @exception IOException
     *                thrown in case there was an I/O problem with the USB
     *                connection.
     */
    public int setI2CBytes(byte address, byte length, byte[] i2c)
            throws IOException {
        byte status;
        // Both methods take the locks in the order in, then out. Any new method that holds both
        // must keep this order.
        synchronized (in) {
            synchronized (out) {
                String result = "";
                // Write command 0x61 fills out with the command, address, length and then the
                // data, so 3 + length bytes go out. A length of 4 sends 7 bytes.
                out[0] = (byte) 0x61;
                out[1] = address;
                out[2] = length;

                // i2c must hold at least length bytes and out at least 3 + length. Length is a
                // signed byte, so values above 127 are negative and copy nothing.
                for (int i = 0; i < length; i++)
                    out[i + 3] = i2c[i];

                usb.bulkOut(dataOutEndPoint, out, 3 + length);
                usb.bulkIn(lowSpeedInEndPoint, in, 1);
                result = getResult(in[0]);
                // A non-success status throws, so this method only ever returns 0x08.
                if (in[0] == SUCCESS)
                    logger.info("Set I2C: " + result);
                else
                    throw new IOException(result);

                status = in[0];
            }
        }

        return status;
    }

    /**
     * Gets the byte array of length <B>length</B> from the device located at
     * I2C address <B>address</B>.
     * 
     * @param address
     *            the the starting address of the byte array to be received from
     *            the I2C peripheral
     * @param length
     *            the length of the byte array
     * @exception IOException
     *                thrown in case there was an I/O problem with the USB
     *                connection.
     */
    public byte[] getI2CBytes(byte address, byte length) throws IOException {

        byte[] i2c;

        synchronized (in) {

            synchronized (out) {

                // A negative length throws NegativeArraySizeException here, before any command is
                // sent.
                i2c = new byte[length];

                String result = "";

                // Read command 0x60 gets a reply of 3 + length bytes, with the status in in[0] and
                // the data from in[3]. A length of 2 reads 5 bytes, with the data in in[3] and
                // in[4].
                out[0] = (byte) 0x60;
                out[1] = address;
                out[2] = length;

                usb.bulkOut(dataOutEndPoint, out, 3);
                usb.bulkIn(lowSpeedInEndPoint, in, 3 + length);

                result = getResult(in[0]);

                // On any status other than SUCCESS nothing is copied, and the caller gets an
                // exception instead of data.
                if (in[0] != SUCCESS) {
                    logger.warning(result);
                    throw new IOException(result);
                } else {
                    for (int i = 0; i < length; i++)
                        i2c[i] = in[i + 3];
                }

                logger.fine("Performed a read on the I2C pins.");

            }
        }

        return i2c;
    }

    /**
     * Maps an I2C status byte to text. 0x04 and any value outside 0x00-0x09 get the default text,
     * which is also used for reads.
     */
    private String getResult(int result) {

        String resultStr = "";

        switch (result) {
        case 0x00: // 00h I2C bus idle
            resultStr = "I2C bus idle";
            break;
        case 0x01: // 01h I2C bus Sending Data
            resultStr = "I2C bus Sending Data";
            break;
        case 0x02: // 02h I2C bus Receiving Data
            resultStr = "I2C bus Receiving Data";
            break;
        case 0x03: // 03h I2C bus Receiving first byte of string
            resultStr = "I2C bus Receiving first byte of string";
            break;
        case 0x05: // 05h I2C bus in waiting for STOP condition
            resultStr = "I2C bus in waiting for STOP condition";
            break;
        case 0x06: // 06h I2C experienced Bit Error
            resultStr = "I2C experienced Bit Error";
            break;
        case 0x07: // 07h I2C experienced a Not Acknowledge (NAK) Condition
            resultStr = "I2C experienced a Not Acknowledge (NAK) Condition";
            break;
        case 0x08: // 08h I2C experienced successful transfer
            resultStr = "I2C experienced successful transfer";
            break;
        case 0x09: // 09h I2C bus timed out
            resultStr = "I2C bus timed out";
            break;
        default:
            resultStr = "Error in writing to the I2C bus";
            break;
        }
        return resultStr;
    }

    /**
     * A common constructor.
     */
    public I2CBusImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
     */
    public String[] getFeatureGUIClassnames() {
        return new String[] { panelPath + "." + featurePath };
    }

}
