package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * The generic common USB implementation of the I2C interface for spectrometers supporting the <code>I2C Interface</code>
 * .
 *
 **/
public class I2CBusImpl_FX extends I2CBusImpl {

    /**
     * Requests go through device rather than the inherited endpoints, which stay null.
     */
    protected OceanBinaryProtocolProvider device;

    /**
     * Constructor for I2CBusImpl_FX class.
     */
    public I2CBusImpl_FX(OceanBinaryProtocolProvider device, USBInterface usb) {
        super(usb);
        this.device = device;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl#getI2CBytes(byte, byte)
     */
    public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
        //[ Operation Identifier (i2c_iface_set_operation_identifier), I2C Address, Number of Bytes ]
        byte[] request = new byte[]{0x00, address, numBytes};

        // The reply is returned as given; its length is not checked against numBytes.
        return device.queryDevice(
                6291472,
                request);
    }

    /*
     * (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.i2cbus.I2CBusImpl#setI2CBytes(byte, byte, byte[])
     */
    public int setI2CBytes(byte address, byte numBytes, byte[] buffer) throws IOException {
        //[ Operation Identifier (i2c_iface_set_operation_identifier), I2C Address, I2C Command Byte(s) ]
        //[ This is sent as an array of bytes, so endianess isn't an issue. ]
        int length = Math.min(numBytes, buffer.length);
        // The command is 2 header bytes followed by at most numBytes data bytes, never more than
        // buffer holds. For numBytes 5 and a 3-byte buffer, the command is 5 bytes.
        byte[] command = new byte[length + 2];

        command[0] = 0x00;
        command[1] = address;

        System.arraycopy(buffer, 0, command, 2, length);

        // Writes use a different message code than reads. The method returns 0 on failure and
        // numBytes otherwise, even when fewer bytes were sent.
        boolean check = device.sendCommandToDevice(6291456, command);
        if (false == check)
            return 0;
        else
            return numBytes;
    }

    /***************************************************************************
     * Methods for Pulugin support interface
     **************************************************************************/
    public String[] getFeatureGUIClassnames() {
        return new String[]{panelPath + "." + featurePath};
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetI2CBytes,(BB)[B\nsetI2CBytes,(BB[B)I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
