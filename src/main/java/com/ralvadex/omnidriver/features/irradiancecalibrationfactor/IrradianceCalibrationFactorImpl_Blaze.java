/*
 * Replaces the base class's block transfers with single queryDevice and sendCommandToDevice calls
 * on an OceanBinaryProtocolProvider. Factors and the collection area travel as 32-bit floats,
 * least significant byte first. The caller supplies the pixel count, but the number of factors
 * read depends only on the reply length. hasCollectionArea probes with the same query that
 * getCollectionArea uses, turning any failure into false instead of an exception.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class IrradianceCalibrationFactorImpl_Blaze extends IrradianceCalibrationFactorImpl
        implements IrradianceCalibrationFactorGUIProvider {
    /**
     * This object receives every query and command in the overridden methods; those methods leave
     * the inherited endpoint fields unused.
     */
    protected OceanBinaryProtocolProvider device;

    public IrradianceCalibrationFactorImpl_Blaze(
            OceanBinaryProtocolProvider blaze, USBInterface usb, int pixelCount) {
        super(usb, pixelCount);
        device = blaze;
    }

    @Override
    public double[] getIrradianceCalibrationFactors() throws IOException {
        // Null from the device gives a null result rather than an exception. The value count is
        // the reply length divided by 4 with the remainder dropped, so 10 bytes give 2 values.
        // Each group of four is reversed before makeDWord, mirroring the setter's byte order.
        byte[] data = device.queryDevice(0x182001, null);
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
        // Null is ignored, but an empty array still sends the command with a zero-length payload.
        if (null == data) {
            return;
        }
        // Four bytes per value: 5 values give a 20-byte payload. Narrowing to float loses
        // precision beyond float.
        byte[] packed = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            int temp = Float.floatToIntBits((float) data[i]);
            packed[i * 4] = (byte) (temp & 0xff);
            packed[i * 4 + 1] = (byte) ((temp >> 8) & 0xff);
            packed[i * 4 + 2] = (byte) ((temp >> 16) & 0xff);
            packed[i * 4 + 3] = (byte) ((temp >> 24) & 0xff);
        }
        // The command's boolean result is the only failure signal, and false is raised as an
        // IOException.
        boolean flag = device.sendCommandToDevice(0x182011, packed);
        if (false == flag)
        {
            throw new IOException("Failed to write irradiance calibration.");
        }
    }
    @Override
    public double getCollectionArea() throws IOException{
        // A null reply, or one shorter than four bytes, throws; longer replies are read from their
        // first four bytes only.
        byte []data = device.queryDevice(0x182003, null);
        if( null == data || data.length < 4){
            throw new IOException( "Collection area not available or is badly formed" );
        }
        int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        return Float.intBitsToFloat(temp);
    }

    @Override
    public void setCollectionArea(double area) throws IOException{
        // The single float is packed least significant byte first, the order that
        // getCollectionArea reverses when it decodes.
        byte[] packed = new byte[ 4 ];
        int temp = Float.floatToIntBits((float) area );
        packed[ 0 ] = (byte) ( temp & 0xff );
        packed[ 1 ] = (byte) ( ( temp >> 8 ) & 0xff );
        packed[ 2 ] = (byte) ( ( temp >> 16 ) & 0xff );
        packed[ 3 ] = (byte) ( ( temp >> 24 ) & 0xff );
        boolean flag = device.sendCommandToDevice(0x182013, packed);
        if (false == flag)
        {
            throw new IOException("Failed to write collection area.");
        }
    }

    @Override
    public boolean hasCollectionArea() {
        // This makes a real device query on each call; IOException is swallowed and reported as
        // false, as is a null or short reply.
        try{
            byte[] data = device.queryDevice(0x182003, null);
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
