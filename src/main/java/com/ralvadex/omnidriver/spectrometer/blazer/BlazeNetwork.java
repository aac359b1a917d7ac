/*
 * Decodes socket-delivered spectrum frames on top of the NextGen network transport. formatData
 * reads header fields whose positions depend on byte 0. Then, for data format 1 only, it packs the
 * dark-pixel runs listed in odc into darkarray, passes them to getSpectrum and fills the returned
 * array with little-endian samples multiplied by scale. Continuous strobe period access is
 * unsupported.
 */
package com.ralvadex.omnidriver.spectrometer.blazer;

import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenNetwork;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

public class BlazeNetwork extends NextGenNetwork
{
    public BlazeNetwork(Socket socket) throws IOException
    {
        super(socket);
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inherited Methods
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getNumberOfPixels(int attachIndex)
    {
        // Returns the same count for every attachIndex; the argument is not read.
        return 2048;
    }

    @Override
    protected Spectrum formatData(byte[] beforeFormattingArray, Spectrum spectrumData) throws IOException
    {
        byte longAcq = 0;
        boolean WS = false;
        // A leading byte of 0x02 switches to the alternate header layout; any other value keeps
        // the default positions.
        if (beforeFormattingArray[0] == (byte) 0x02) WS = true;

        int spectrumDataStart = ByteRoutines.makeWord((byte) 0,beforeFormattingArray[1]); // byte 1
        int actualDataFormat = ByteRoutines.makeWord((byte)0, beforeFormattingArray[16]);   // byte 16
        // The 8-byte timestamp starts at index 4 by default and at index 8 in the alternate
        // layout; it is stored before any check, so it changes even when no samples are decoded.
        timeStamp = ByteConversions.bytesToLong(beforeFormattingArray, 4, 8);
        if (WS) {
            spectrumDataStart = ByteRoutines.makeWord((byte) 0,  beforeFormattingArray[2]); // byte 2
            actualDataFormat = ByteRoutines.makeWord((byte) 0,  beforeFormattingArray[20]);  // byte 20
            timeStamp = ByteConversions.bytesToLong(beforeFormattingArray, 8, 8);
        }

        // darkarray is reallocated on every call ahead of the type checks, so after a skipped
        // frame it holds only zeros.
        darkarray = new double[numberOfDarkCCDPixels];
        double scale = getMaxIntensity() / autonulling.getSaturationValue();
        spectrumData.setSaturated(false);
        // Only message type OBP_GET_SPECTRUM_AND_META from a 2068-pixel detector is decoded.
        // Anything else is returned with its samples untouched and the saturated flag cleared.
        if (message.getMessageType() != OceanBinaryProtocolMessage.MessageTypes.OBP_GET_SPECTRUM_AND_META) return spectrumData;

        if (numberOfCCDPixels != 2068) return spectrumData;
        // Only format code 1 is decoded; any other code leaves the samples as they were.
        switch(actualDataFormat) {
            case 1: {// 0x01:
                byte actualOpticalDarkPixels[] = new byte[numberOfDarkCCDPixels * 2];
                int dest = 0;
                // Each odc entry gives a start pixel and a count, both doubled into bytes, and the
                // runs are copied back to back; entries (0, 4) and (2064, 4) copy 8 bytes from
                // spectrumDataStart, then 8 from spectrumDataStart + 4128. arraycopy throws if the
                // counts sum past numberOfDarkCCDPixels.
                for (int indx = 0; indx < odc.length; indx++) {
                    int start = odc[indx].getStartPixel() * 2;
                    int pix = odc[indx].getPixels() * 2;
                    int offset = spectrumDataStart + start;
                    System.arraycopy(beforeFormattingArray, offset, actualOpticalDarkPixels, dest, pix);
                    dest += pix;
                }
                for (int i = 0; i < darkarray.length; i++) {
                    // Low byte first: bytes 0x34, 0x12 give 0x1234, which is 4660.
                    darkarray[i] = (actualOpticalDarkPixels[i*2] & 0xff) | (actualOpticalDarkPixels[i*2 + 1] & 0xff) << 8;
                }
                double [] samp = spectrumData.getSpectrum(darkarray);
                for (int i = 0; i < samp.length; i++) {
                    // Sample i comes from bytes spectrumDataStart + 2i (low) and + 2i + 1 (high);
                    // the length of the array from getSpectrum decides how many are read.
                    samp[i] = (short) (beforeFormattingArray[spectrumDataStart + i*2] & 0xff) | (short) (beforeFormattingArray[spectrumDataStart +i*2 + 1] & 0xff) << 8;
                    samp[i] *= scale;
                }
                break;
            }
            default:
                break;
        }
        return spectrumData;
    }

    @Override
    public void setContinuousStrobePeriod(int x_period) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
