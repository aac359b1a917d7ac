/*
 * Reads and writes a spectrometer's irradiance calibration factors over USB as 4-byte floats, one
 * per pixel, moved in 60-byte blocks addressed from 0. A read sends a 3-byte request for each
 * block and decodes the bulk-in reply into doubles. A write sends a 63-byte packet for each block
 * and pauses 200 ms after each. Both use the endpoint fields, which start null and must be
 * assigned before either method is called.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class IrradianceCalibrationFactorImpl
    extends USBFeature
    implements IrradianceCalibrationFactorGUIProvider
{
    protected String featurePath = "irradiancecalibrationfactor.IrradianceCalibrationFactorPanel";
    public USBEndpointDescriptor dataOutEndPoint     = null;
    public USBEndpointDescriptor lowSpeedInEndPoint  = null;
    /**
     * Each block holds 15 four-byte factors.
     */
    private static final int BLOCK_TRANSFER_SIZE     = 60;

    protected int numberOfPixels;

    public IrradianceCalibrationFactorImpl(USBInterface usb, int pixelCount)
    {
        super(usb);
        numberOfPixels = pixelCount;
    }

    /**
     * @return The factors stored in the spectrometer's EEPROM. This always returns the complete set
     * of factors.
     */
    public double[] getIrradianceCalibrationFactors() throws IOException {
        // With 30 pixels, 120 bytes are needed, read as two blocks at addresses 0 and 60 with 15
        // factors each.
        int bytesLeft = numberOfPixels * 4;
        double[] retval = new double[numberOfPixels];

        int factorIndex = 0;
        // Both buffer locks are held for the whole read, taking in first and then out.
        synchronized (in)
        {
            synchronized (out)
            {
                int addr = 0;

                // The loop also stops once the address reaches 65476, which allows at most 1092
                // blocks (16380 factors); any further entries stay 0.0.
                while ((bytesLeft > 0) && (addr < 65476))
                {
                    byte[] b = new byte[BLOCK_TRANSFER_SIZE];

                    out[0] = (byte) 0x6d;
                    out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(addr));
                    out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(addr));

                    usb.bulkOut(dataOutEndPoint, out, 3);
                    usb.bulkIn(lowSpeedInEndPoint, b, b.length);

                    addr += BLOCK_TRANSFER_SIZE;
                    bytesLeft -= BLOCK_TRANSFER_SIZE;

                    // The factorIndex bound stops decoding once every pixel has a value, so unused
                    // bytes in the last block are ignored.
                    for (int i = 0; (i < b.length) && (factorIndex < retval.length); i += 4)
                    {
                        int temp = ByteRoutines.makeDWord(b[i], b[i + 1], b[i + 2], b[i + 3]);

                        float value = Float.intBitsToFloat(temp);
                        retval[factorIndex++] = value;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * @param data The irradiance calibration factors to store within the spectrometer.
     */
    public void setIrradianceCalibrationFactors(double data[]) throws IOException
    {
        if ((data == null) || (data.length == 0))
        {
            return;
        }

        synchronized( out )
        {
            int factorIndex = 0;
            int addr = 0;
            while( (addr < 65476) && (factorIndex < data.length))
            {
                // Each packet is the command byte, the address low and high bytes, then 60 data
                // bytes; when the factors run out the remaining bytes stay zero, so every packet
                // is full length.
                byte[] b = new byte[BLOCK_TRANSFER_SIZE + 3];
                b[0] = (byte)0x6e;
                b[1] = ByteRoutines.getLowByte(  ByteRoutines.getLowWord(addr) );
                b[2] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(addr) );

                for (int i = 0; (i < BLOCK_TRANSFER_SIZE) && (factorIndex < data.length); i+=4)
                {
                    int temp = Float.floatToIntBits( (float)data[factorIndex++] );

                    // Factor k of a block is placed at offset 3 + 4k, most significant byte first.
                    b[i + 3] = (byte)((temp >> 24) & 255);
                    b[i + 4] = (byte)((temp >> 16) & 255);
                    b[i + 5] = (byte)((temp >>  8) & 255);
                    b[i + 6] = (byte)( temp & 255);
                }

                usb.bulkOut( dataOutEndPoint, b, b.length);

                try
                {
                    // Because of this pause after every block, an interrupt ends the write with an
                    // IOException, leaving the earlier blocks written and the later ones not.
                    Thread.sleep(200);
                }
                catch(InterruptedException e)
                {
                    logger.severe("EEPROM write might not have completed. Please verify.");
                    throw new IOException("EEPROM write might not have completed. Please verify.");
                }

                // The address advances by 60 bytes, the same step the read uses.
                addr += BLOCK_TRANSFER_SIZE;
            }
        }
    }

    /**
     * This model of spectrometer does not support collection area, so this returns false.
     *
     * @return Always false, since this feature does not support the collection area.
     */
    public boolean hasCollectionArea()
    {
        return false;
    }

    /**
     * This model of spectrometer does not support collection area, so this always throws an
     * exception.
     *
     * @return Never returns; always throws an UnsupportedOperationException.
     */
    public double getCollectionArea() throws IOException
    {
        // UnsupportedOperationException is unchecked, so callers that catch only IOException will
        // not catch it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This model of spectrometer does not support collection area, so this always throws an
     * exception.
     *
     * @throws UnsupportedOperationException Always.
     */
    public void setCollectionArea(double area) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	/**
	 * panelPath is inherited; the result is panelPath followed by
	 * ".irradiancecalibrationfactor.IrradianceCalibrationFactorPanel".
	 */
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	}

    private static String __extern__ =
"__extern__\n" +
"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n" +
"getIrradianceCalibrationFactors,()[D\n" +
"setIrradianceCalibrationFactors,([D)V\n" +
"hasCollectionArea,()Z\n" +
"getCollectionArea,()D\n" +
"setCollectionArea,(D)V\n" +
"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
"";
}
