/*
 * Moves irradiance calibration factors and a collection area to and from the device through
 * queryDevice and sendCommandToDevice on an OceanBinaryProtocolProvider, bypassing the base
 * class's USB block transfers. Every value travels as a 32-bit float, least significant byte
 * first. The pixel count is passed in by the caller, yet the number of factors read follows the
 * reply length. hasCollectionArea issues the same query as getCollectionArea and reports failure
 * as false rather than throwing.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Implements IrradianceCalibrationFactor feature for FX
 */
public class IrradianceCalibrationFactorImpl_FX extends IrradianceCalibrationFactorImpl
        implements IrradianceCalibrationFactorGUIProvider {
    /**
     * This object is the target of all queries and commands in the overridden methods; the
     * inherited endpoint fields stay unused there.
     */
    protected OceanBinaryProtocolProvider device;

    public IrradianceCalibrationFactorImpl_FX(
            OceanBinaryProtocolProvider blaze, USBInterface usb, int pixelCount) {
        super(usb, pixelCount);
        device = blaze;
    }

    @Override
    public double[] getIrradianceCalibrationFactors() throws IOException {
        // A null reply returns null. The result has one value per whole four bytes, so a 4098-byte
        // reply gives 1024 values and the last two bytes are ignored. The bytes of each group are
        // handed to makeDWord reversed, matching how the setter lays them out.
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
        // Only null is skipped; an empty array still sends the command with no payload bytes.
        if (null == data) {
            return;
        }
        // Each value becomes four bytes after narrowing to float; for example 2 values give 8
        // bytes, and 0.1 is stored as about 0.10000000149.
        byte[] packed = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            int temp = Float.floatToIntBits((float) data[i]);
            packed[i * 4] = (byte) (temp & 0xff);
            packed[i * 4 + 1] = (byte) ((temp >> 8) & 0xff);
            packed[i * 4 + 2] = (byte) ((temp >> 16) & 0xff);
            packed[i * 4 + 3] = (byte) ((temp >> 24) & 0xff);
        }
        // The command reports success only as a boolean, and false turns into an IOException with
        // no retry.
        boolean flag = device.sendCommandToDevice(0x182011, packed);
        if (false == flag) {
            throw new IOException("Failed to write irradiance calibration.");
        }
    }
    /**
     * Get collection area
     */
    @Override
    public double getCollectionArea() throws IOException{
        // The reply must hold at least four bytes, or an IOException is thrown; unlike the factor
        // read, null is not passed back. Any bytes after the first four are ignored.
        byte []data = device.queryDevice(0x182003, null);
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
        // Packs the area as a single float, least significant byte first, which is the order
        // getCollectionArea reverses.
        byte[] packed = new byte[ 4 ];
        int temp = Float.floatToIntBits((float) area);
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
        // Each call queries the device; a thrown IOException, a null reply or a reply under four
        // bytes all give false.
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
