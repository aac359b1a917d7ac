/*
 * Replaces the base class's USB block transfers with single query and command calls on a QEPro,
 * moving the factors and the collection area as 32-bit floats stored least significant byte first.
 * The pixel count is taken from the QEPro at construction, but the number of factors read follows
 * the length of the reply. hasCollectionArea performs the same query as getCollectionArea and
 * turns a missing, short or failed reply into false instead of an exception.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class IrradianceCalibrationFactorImpl_QEPro extends IrradianceCalibrationFactorImpl
        implements IrradianceCalibrationFactorGUIProvider {
    /**
     * This object receives every query and command in the overridden methods; those methods do not
     * use the inherited endpoint fields.
     */
    protected QEPro spectrometer;

    public IrradianceCalibrationFactorImpl_QEPro(QEPro qe,
            USBInterface usb) {
        super(usb, qe.getNumberOfCCDPixels());
        spectrometer = qe;
    }

    @Override
    public double[] getIrradianceCalibrationFactors() throws IOException {
        // A null reply yields null rather than an exception. Each value takes four bytes, so a
        // 4098-byte reply gives 1024 values and its last two bytes are ignored. Bytes go to
        // makeDWord in reverse order, matching the setter's least-significant-first layout.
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
        // Null returns silently, but an empty array still sends the command with a zero-length
        // payload.
        if (null == data) {
            return;
        }
        // The payload is four bytes per value, so 3 values give 12 bytes; the narrowing to float
        // drops any precision beyond float.
        byte[] packed = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            int temp = Float.floatToIntBits((float) data[i]);
            packed[i * 4] = (byte) (temp & 0xff);
            packed[i * 4 + 1] = (byte) ((temp >> 8) & 0xff);
            packed[i * 4 + 2] = (byte) ((temp >> 16) & 0xff);
            packed[i * 4 + 3] = (byte) ((temp >> 24) & 0xff);
        }
        // A false result becomes an IOException; nothing is retried.
        boolean flag = spectrometer.sendCommandToDevice(0x182011, packed);
        if (false == flag) {
            throw new IOException("Failed to write irradiance calibration.");
        }
    }
    @Override
    public double getCollectionArea() throws IOException{
        // Unlike the factor read, a null or short reply throws here. Only the first four bytes are
        // decoded, in the same reversed order as the factors.
        byte []data = spectrometer.queryDevice(0x182003, null);
        if( null == data || data.length < 4){
            throw new IOException( "Collection area not available or is badly formed" );
        }
        int temp = ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
        return Float.intBitsToFloat(temp);
    }

    @Override
    public void setCollectionArea(double area) throws IOException{
        // The area is packed as one float, least significant byte first, which is the layout
        // getCollectionArea decodes.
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
        // Availability is probed by actually reading the area, so each call costs a device round
        // trip; an IOException is caught and reported as false.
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
