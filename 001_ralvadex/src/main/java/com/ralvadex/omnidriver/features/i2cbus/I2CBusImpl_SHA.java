package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.sha.SHAConstants;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.Vector;

/**
 * The common USB implementation of the I2C interface for spectrometers supporting the
 * <code>I2C Interface</code>. It is the client's responsibility to know what devices will support this interface. So
 * when there is a doubt the client can check for this interface, before asking the spectrometer for an I2C instance.
 **/
public class I2CBusImpl_SHA extends USBFeature implements I2CBusGUIProvider {
    private int[][] rawIntData;
    protected String featurePath = "i2cbus.I2CPanel";
    private SHAConstants consts;
    private Spectrometer spectrometer;

    private static final short DATA_OUT = 1;
    private static final short LOW_SPEED_DATA_IN = (short) 0x81;
    private static final short MAX_PACKET_SIZE = 512;
    public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, DATA_OUT, (byte) 2,
            MAX_PACKET_SIZE, (byte) 0);
    public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7, (byte) 5, LOW_SPEED_DATA_IN,
            (byte) 2, MAX_PACKET_SIZE, (byte) 0);

    /**
     * Constructor for I2CBusImpl_SHA class.
     *
     * @param usbInt reference to the USB interface.
     * @param spectrometer reference to the spectrometer
     **/
    public I2CBusImpl_SHA(USBInterface usbInt, Spectrometer spectrometer) {
        super(usbInt);
        this.spectrometer = spectrometer;
    }

    /**
     * Reads the I2C bus and returns the bytes read. The number of bytes read is derived from the address (address - 1,
     * at most 60); the given numBytes is not used. If there is an invalid I2C address, a warning is logged.
     *
     * @param address the address of the byte to read.
     * @param numBytes the total bytes to read.
     * @return the bytes read.
     * @throws IOException An error has occurred.
     **/
    public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
        synchronized (in) {
            synchronized (out) {
                byte[] i2C;

                // The numBytes argument is overwritten and the length comes from address: above 61
                // it is 60, otherwise address - 1. Address 10 gives 9 bytes, address 1 gives 0,
                // and address 0 or below gives a negative size, so new byte[] throws.
                if (address > 61) {
                    numBytes = 60;  // cap the read length at 60 bytes
                } else {
                    numBytes = (byte) (address - 1);
                }
                i2C = new byte[numBytes];

                out[0] = 0x60;
                out[1] = address;
                // address is sent in both positions 1 and 2, so it also serves as the requested
                // count.
                out[2] = address;

                usb.bulkOut(dataOutEndPoint, out, 3);
                // address + 3 bytes are read: 13 for address 10, and 103 for address 100, of which
                // only 60 are copied.
                usb.bulkIn(lowSpeedInEndPoint, in, (int) address + 3);

                // If in[1] does not echo the address, only a warning is logged and the method
                // returns a zero-filled array of numBytes length; no exception is thrown.
                if (in[1] == address)   // Address finds itself first
                {
                    // Here the data starts at in[4], one byte later than in I2CBusImpl. For
                    // address 10, in[4] to in[12] are copied.
                    for (int i = 4; i < (numBytes + 4); i++)  // in[0] is the error check, in[1] is the address, in[2] and in[3] are "endian".
                    {
                        i2C[i - 4] = in[i];
                    }
                } else {
                    logger.warning("I2C: invalid I2C address.");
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
                for (int i = 3; i < numBytes + 3; i++) {
                    out[i] = i2C[i - 3];
                }

                usb.bulkOut(dataOutEndPoint, out, (int) numBytes + 3);
                usb.bulkIn(lowSpeedInEndPoint, in, 1);

                // Unlike I2CBusImpl, a status other than 8 is not thrown; its text is only logged.
                switch (in[0]) {
                    case 0:
                        result = "I2C bus idle";
                        break;
                    case 1:
                        result = "I2C bus Sending Data";
                        break;
                    case 2:
                        result = "I2C bus Receiving Data";
                        break;
                    case 3:
                        result = "I2C bus Receiving first byte of string";
                        break;
                    case 5:
                        result = "I2C bus in waiting for STOP condition";
                        break;
                    case 6:
                        result = "I2C experienced Bit Error";
                        break;
                    case 7:
                        result = "I2C experienced a Not Acknowledge (NAK) Condition";
                        break;
                    case 8:
                        result = "I2C experienced successful transfer";
                        break;
                    case 9:
                        result = "I2C bus timed out";
                        break;
                    default:
                        result = "Error in writing to the I2C bus";
                }
                logger.fine("Set I2C: " + result);
                // The raw status byte is returned, so callers must compare it with 8 themselves.
                return in[0];
            }
        }
    }

    /***************************************************************************
     * Methods for Pulugin support interface
     **************************************************************************/
    public String[] getFeatureGUIClassnames() {
        Vector<String> features = new Vector<String>();
        features.add(panelPath + "." + featurePath);
        // Always a one-element array holding the panel class name.
        return (String[]) features.toArray(new String[0]);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\ngetI2CBytes,(BB)[B\nsetI2CBytes,(BB[B)I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
