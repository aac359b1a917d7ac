/*
 * Serves calibration factors and a collection area from an STSBase through its queryDevice and
 * sendCommandToDevice calls instead of the base class's USB block transfers. Values cross as
 * 32-bit floats, least significant byte first. The pixel count comes from the STSBase at
 * construction, while the number of factors returned depends only on the reply length.
 * hasCollectionArea repeats getCollectionArea's query and converts any failure into false.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implements IrradianceCalibrationFactor feature for STS
 */
public class IrradianceCalibrationFactorImpl_STSBase extends IrradianceCalibrationFactorImpl
        implements IrradianceCalibrationFactorGUIProvider {
    /**
     * This object receives every query and command in the overridden methods, so the inherited
     * endpoint fields are not used by them.
     */
    protected STSBase spectrometer;

    public IrradianceCalibrationFactorImpl_STSBase(STSBase sts,
            USBInterface usb) {
        super(usb, sts.getNumberOfCCDPixels());
        spectrometer = sts;
    }

    @Override
    public double[] getIrradianceCalibrationFactors() throws IOException {
        // A null reply is passed back as null. The count is the reply length divided by 4,
        // discarding a remainder: 4098 bytes give 1024 values. Reversing each group of four before
        // makeDWord mirrors the setter's least-significant-first packing.
        byte[] data = spectrometer.queryDevice(0x182001, null);
        if (null == data) {
            return null;
        } else {
            double[] retval = new double[data.length / 4];
            for (int i = 0; i < retval.length; i++) {
                int temp = ByteRoutines.makeDWord(data[i * 4 + 3], data[i * 4 + 2],
                        data[i * 4 + 1], data[i * 4]);
                retval[i] = Float.intBitsToFloat(temp);
            }
            return retval;
        }
    }

    @Override
    public void setIrradianceCalibrationFactors(double[] data) throws IOException {
        // Null returns without contacting the device; an empty array still sends the command with
        // an empty payload.
        if (null == data) {
            return;
        }
        // The payload holds four bytes per value, so 3 values give 12 bytes; narrowing to float
        // drops any precision beyond float.
        byte[] packed = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            int temp = Float.floatToIntBits((float) data[i]);
            packed[i * 4] = (byte) (temp & 0xff);
            packed[i * 4 + 1] = (byte) ((temp >> 8) & 0xff);
            packed[i * 4 + 2] = (byte) ((temp >> 16) & 0xff);
            packed[i * 4 + 3] = (byte) ((temp >> 24) & 0xff);
        }
        // A false result is turned into an IOException, and the write is not retried.
        boolean flag = spectrometer.sendCommandToDevice(0x182011, packed);
        if (false == flag) {
            throw new IOException("Failed to write irradiance calibration.");
        }
    }
    /**
     * Get collection area
     */
    @Override
    public double getCollectionArea() throws IOException {
        // Throws when the reply is null or shorter than four bytes; otherwise only its first four
        // bytes are decoded, reversed as in the factor read.
        byte []data = spectrometer.queryDevice(0x182003, null);
        if( null == data || data.length < 4){
            throw new IOException( "Collection area not available or is badly formed" );
        }
        int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        return Float.intBitsToFloat(temp);
    }
    /**
     * Set collection area
     */
    @Override
    public void setCollectionArea(double area) throws IOException{
        // The area becomes one float packed least significant byte first, the layout
        // getCollectionArea expects.
        byte[] packed = new byte[ 4 ];
        int temp = Float.floatToIntBits((float) area);
        packed[ 0 ] = (byte) ( temp & 0xff );
        packed[ 1 ] = (byte) ( ( temp >> 8 ) & 0xff );
        packed[ 2 ] = (byte) ( ( temp >> 16 ) & 0xff );
        packed[ 3 ] = (byte) ( ( temp >> 24 ) & 0xff );
        boolean flag = spectrometer.sendCommandToDevice(0x182013, packed);
        if (false == flag)
        {
            throw new IOException("Failed to write collection area.");
        }
    }

    @Override
    public boolean hasCollectionArea() {
        // Every call goes to the device; an IOException, a null reply or a reply shorter than four
        // bytes all give false.
        try{
            byte[] data = spectrometer.queryDevice(0x182003, null);
            if (null != data && data.length >= 4){
                return true;
            }
            else{
                return false;
            }
        }
        catch( IOException ioe ){
            return false;
        }
    }
}
