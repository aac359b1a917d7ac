package com.ralvadex.omnidriver.features.i2cbus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

import java.io.IOException;

/**
 * The common USB implementation of the I2C interface for spectrometers supporting the Ocean Optics Binary Protocol.
 * Implementation that uses binary protocol commands to read and write to the I2C bus.
 *
 **/

public class I2CBusImpl_QEPro extends I2CBusImpl {
    /**
     * This field shadows the inherited field of the same name and value.
     */
    protected String featurePath = "i2cbus.I2CPanel";
    protected QEPro spectrometer;

    /**
     * Constructor for I2CBusImpl_QEPro class.
     */
    public I2CBusImpl_QEPro(QEPro qe, USBInterface usb) {
        super(usb);
        this.spectrometer = qe;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getI2CBytes(byte address, byte numBytes) throws IOException {
        //[ Operation Identifier (i2c_iface_set_operation_identifier), I2C Address, Number of Bytes ]
        byte[] request = new byte[]{0x00, address, numBytes};

        // The read uses the same message code as I2CBusImpl_FX, but goes through the QEPro rather
        // than a generic protocol provider.
        return spectrometer.queryDevice(
                6291472,
                request);
    }

    /**
     * {@inheritDoc}
     */
    public int setI2CBytes(byte address, byte numBytes, byte[] buffer) throws IOException {
        //[ Operation Identifier (i2c_iface_set_operation_identifier), I2C Address, I2C Command Byte(s) ]
        //[ This is sent as an array of bytes, so endianess isn't an issue. ]
        int length = Math.min(numBytes, buffer.length);
        // The command is 2 header bytes followed by the smaller of numBytes and buffer.length data
        // bytes.
        byte[] command = new byte[length + 2];

        command[0] = 0x00;
        command[1] = address;

        System.arraycopy(buffer, 0, command, 2, length);

        // This write code differs from the one I2CBusImpl_FX uses. The method returns 0 on failure
        // and numBytes otherwise.
        boolean check = spectrometer.sendCommandToDevice(6291488, command);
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

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetI2CBytes,(BB)[B\nsetI2CBytes,(BB[B)I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
