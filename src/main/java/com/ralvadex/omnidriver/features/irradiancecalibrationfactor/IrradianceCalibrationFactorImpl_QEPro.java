package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * This extension of {@link IrradianceCalibrationFactorImpl} talks to the device through
 * query/command messages and adds collection area support.
 *
 */
public class IrradianceCalibrationFactorImpl_QEPro
    extends IrradianceCalibrationFactorImpl
    implements IrradianceCalibrationFactorGUIProvider
{
    protected QEPro spectrometer;

    /**
     * Constructor, forwards calls up the inheritence tree
     *
     * @param device The spectrometer.
     * @param usb The USB interface of the spectrometer.
     */
    public IrradianceCalibrationFactorImpl_QEPro(QEPro device, USBInterface usb)
    {
        super(usb, device.getNumberOfCCDPixels());
        spectrometer = device;
    }

    /**
     * @return The factors stored in the spectrometer. This always returns the complete set
     * of factors.
     */
    public double[] getIrradianceCalibrationFactors() throws IOException
    {
        // Returns null rather than throwing when the device sends no data. Bytes past the last
        // full group of four are dropped, so 10 bytes give 2 factors.
        byte[] data = spectrometer.queryDevice( 0x182001, null );
        if( null == data )
            return( null );
        double[] retval = new double[data.length / 4];

        // little-endian floats
        for( int i = 0; i < retval.length; ++i )
        {
            // Little-endian: the device's byte i*4 is least significant, so it goes last to
            // makeDWord.
            int temp = ByteRoutines.makeDWord( data[i*4+3], data[i*4+2], data[i*4+1], data[i*4] );
            retval[i] = Float.intBitsToFloat( temp );
        }
        return( retval );
    }

    /**
     * @param data The irradiance calibration factors to store within the spectrometer.
     */
    public void setIrradianceCalibrationFactors(double data[]) throws IOException
    {
        // Null writes nothing, while an empty array still sends the command with an empty payload.
        if( null == data )
            return;
        byte[] packed = new byte[data.length * 4];
        for( int i = 0; i < data.length; ++i )
        {
            // Each double is narrowed to a float before packing, so precision beyond float is
            // lost.
            int temp = Float.floatToIntBits( (float)data[i] );

            packed[i * 4 + 0] = (byte)( temp        & 0xff );
            packed[i * 4 + 1] = (byte)((temp >>  8) & 0xff );
            packed[i * 4 + 2] = (byte)((temp >> 16) & 0xff );
            packed[i * 4 + 3] = (byte)((temp >> 24) & 0xff );
        }
        // A false result from the device call becomes an IOException, and nothing is retried.
        boolean flag = spectrometer.sendCommandToDevice( 0x182011, packed );
        if( false == flag )
            throw new IOException( "Failed to write irradiance calibration." );
    }

    /**
     * Reads the collection area from the spectrometer.
     *
     * @return The collection area.
     * @throws IOException If the collection area is not available or is badly formed.
     */
    public double getCollectionArea() throws IOException
    {
        byte[] data = spectrometer.queryDevice( 0x182003, null );
        if( (null == data) || (data.length < 4) )
            throw( new IOException( "Collection area not available or is badly formed" ) );
        // Only the first four bytes are read, least significant first; any extra bytes are
        // ignored.
        int temp = ByteRoutines.makeDWord( data[3], data[2], data[1], data[0] );
        return( Float.intBitsToFloat( temp ) );
    }

    /**
     * This method sets the collection area.
     *
     * @param area The collection area to store within the spectrometer.
     */
    public void setCollectionArea(double area) throws IOException
    {
        byte[] packed = new byte[4];

        // Stored as a 32-bit float, so the value read back can differ from area in the low digits.
        int temp = Float.floatToIntBits( (float)area );

        packed[0] = (byte)( temp        & 0xff );
        packed[1] = (byte)((temp >>  8) & 0xff );
        packed[2] = (byte)((temp >> 16) & 0xff );
        packed[3] = (byte)((temp >> 24) & 0xff );

        boolean flag = spectrometer.sendCommandToDevice( 0x182013, packed );
        if( false == flag )
            throw new IOException( "Failed to write collection area." );
    }

    /**
     *
     * @return True if the spectrometer returns a well-formed collection area.
     */
    public boolean hasCollectionArea()
    {
        try
        {
            // Uses the same query and length check as getCollectionArea, so true means that call
            // would parse this response. An IOException counts as absent.
            byte[] data = spectrometer.queryDevice( 0x182003, null );
            if( (null == data) || (data.length < 4) )
                return( false );
            return( true );
        }
        catch (IOException ioe)
        { }
        return( false );
    }

    private static String __extern__ =
"__extern__\n" +
"<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
"getIrradianceCalibrationFactors,()[D\n" +
"setIrradianceCalibrationFactors,([D)V\n" +
"getCollectionArea,()D\n" +
"setCollectionArea,(D)V\n" +
"hasCollectionArea,()Z\n" +
"";
}
