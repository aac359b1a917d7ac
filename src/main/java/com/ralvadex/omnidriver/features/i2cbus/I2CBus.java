package com.ralvadex.omnidriver.features.i2cbus;

import java.io.IOException;

/**
 * <p>Provides an interface to enable a <A HREF="http://www.semiconductors.philips.com/buses/i2c/index.html">
 * I2C</A> compliant device as an accessory to a spectrometer.</p>
 * 
 * 
 */
public interface I2CBus {

    /**
     * Sets an I2C device to have the byte array in i2c[0]..i2c[length-1]
     * 
     * @param address
     *            the i2c address of the byte
     * @param length
     *            length of the I2C buffer to write to the device.
     * @param i2c
     *            the byte array.
     * @return the success of the operation
     * @throws IOException
     */
    public abstract int setI2CBytes(byte address, byte length, byte[] i2c)
            throws IOException;

    /**
     * Get a byte array from an I2C device.
     * 
     * @param address
     *            the i2c address of the byte
     * @param length
     *            length of the I2C buffer to read from the device.
     * @return the I2C buffer
     * @throws IOException
     */
    public abstract byte[] getI2CBytes(byte address, byte length)
            throws IOException;

}
