package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

/**
 * The common USB implementation of the I2C interface for spectrometers supporting the
 * <code>I2C Interface</code>. It is the client's responsibility to know what devices will support this interface. So
 * when there is a doubt the client can check for this interface, before asking the spectrometer for an I2C instance.
 **/
public abstract class I2CBusImpl extends USBFeature implements I2CBusGUIProvider {
    /**
     * Status byte 8 marks a successful transfer; any other status makes getI2CBytes and
     * setI2CBytes throw.
     */
    private static final int SUCCESS = 8;
    protected String featurePath = "i2cbus.I2CPanel";
    /**
     * These start as null; the read and write methods here pass them to usb, so a subclass that
     * uses those methods assigns the endpoints first.
     */
    public USBEndpointDescriptor dataOutEndPoint = null;
    public USBEndpointDescriptor lowSpeedInEndPoint = null;

    /**
     * Constructor for I2CBusImpl class.
     *
     * @param usbInt reference to the USB interface.
     **/
    public I2CBusImpl(USBInterface usbInt) {
        super(usbInt);
    }

    /**
     * Reads the I2C bus and returns the bytes read.
     *
     * @param address the address of the byte to read.
     * @param numBytes the total bytes to read.
     * @return the bytes read.
     * @throws IOException An error has occurred.
     **/
    public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
        synchronized (in) {
            synchronized (out) {
                // numBytes is a signed byte, so reads range from 0 to 127 bytes; a negative value
                // makes this allocation throw NegativeArraySizeException.
                byte[] i2C = new byte[numBytes];
                String result = "";

                out[0] = 0x60;
                out[1] = address;
                out[2] = numBytes;

                usb.bulkOut(dataOutEndPoint, out, 3);
                // The reply is 3 header bytes followed by the data, with the status in in[0]. For
                // numBytes 4, 7 bytes are read and the data sits in in[3] to in[6].
                usb.bulkIn(lowSpeedInEndPoint, in, (int) numBytes + 3);

                // The message is built before the check so that the same text is logged and
                // thrown.
                result = getResult((int) in[0]);

                if (in[0] != SUCCESS) {
                    logger.warning(result);
                    throw new IOException(result);
                }
                for (int i = 0; i < numBytes; i++) {
                    i2C[i] = in[i + 3];
                }
                logger.fine("Performed a read on the I2C pins.");
                return i2C;
            }
        }
    }

    /**
     * Writes bytes to the I2C bus.
     *
     * @param address the address of the byte to write.
     * @param numBytes the total bytes to write.
     * @param i2C the bytes to write.
     * @return the result.
     * @throws IOException An error has occurred.
     **/
    public int setI2CBytes(byte address, byte numBytes, byte[] i2C) throws IOException {
        synchronized (in) {
            synchronized (out) {
                String result = "";

                out[0] = 0x61;
                out[1] = address;
                out[2] = numBytes;

                // i2C must hold at least numBytes bytes.
                for (int i = 0; i < numBytes; i++) {
                    out[i + 3] = i2C[i];
                }

                usb.bulkOut(dataOutEndPoint, out, numBytes + 3);
                // The write reply is a single status byte.
                usb.bulkIn(lowSpeedInEndPoint, in, 1);
                result = getResult((int) in[0]);
                if (in[0] != SUCCESS) {
                    throw new IOException(result);
                } else {
                    logger.fine("Set I2C: " + result);
                    // The only value that reaches this return is SUCCESS (8).
                    return in[0];
                }
            }
        }
    }

    /**
     * Maps device status codes to text. Code 4, negative codes and codes above 9 fall to the
     * default message.
     */
    private String getResult(int result) {
        switch (result) {
            case 0:
                return "I2C bus idle";
            case 1:
                return "I2C bus Sending Data";
            case 2:
                return "I2C bus Receiving Data";
            case 3:
                return "I2C bus Receiving first byte of string";
            case 5:
                return "I2C bus in waiting for STOP condition";
            case 6:
                return "I2C experienced Bit Error";
            case 7:
                return "I2C experienced a Not Acknowledge (NAK) Condition";
            case SUCCESS: // 8 - Transfer successful
                return "I2C experienced successful transfer";
            case 9:
                return "I2C bus timed out";
            default:
                return "Error in writing to the I2C bus";
        }
    }

    /***************************************************************************
     * Methods for Pulugin support interface
     **************************************************************************/
    public String[] getFeatureGUIClassnames() {
        return new String[]{panelPath + "." + featurePath};
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetI2CBytes,(BB)[B\nsetI2CBytes,(BB[B)I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
