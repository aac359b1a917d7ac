/*
 * Drives the detector over USB on top of NextGenUSB and decodes its spectrum frames with the same
 * header rules as the network variant. Opening runs in a fixed order: set productID, claim the
 * device, selfDescribe, build the single channel, initFeatures, then finishConstruction. The
 * no-argument constructor opens the next unclaimed device and discards any exception, while the
 * indexed constructor lets failures propagate. getScoreboard returns this class's own static
 * 64-entry array, separate from other models' arrays.
 */
package com.ralvadex.omnidriver.spectrometer.blazer;

import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenUSB;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class BlazeUSB extends NextGenUSB
{
    public BlazeUSB() throws IOException
    {
        super();

        // Any exception from endpoint setup or opening is caught and dropped, leaving the object
        // constructed with no device claimed.
        try {
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch(Exception e) {
        }
    }

    public BlazeUSB(int deviceIndex) throws IOException
    {
        super();
        setEndpoints();
        openSpectrometer(deviceIndex);
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inherited Methods
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Spectrometer[] getScoreboard() { return scoreboard; }

    @Override
    public int getNumberOfPixels(int attachIndex)
    {
        return 2048;
    }

    @Override
    public void openSpectrometer(int deviceIndex) throws IOException
    {
        // Assigned before openDevice, which claims the device by vendorID, this ID and the index.
        productID = 8195;
        usb.openDevice(vendorID, productID, deviceIndex); // claims interface
        // Recorded only after openDevice returns, so a failed open keeps the previous deviceIndex.
        this.deviceIndex = deviceIndex;

        // Self describe.
        selfDescribe();
        channelIndex = 0;
        numChannels = 1;
        // One channel at index 0 with default Coefficients, created before initFeatures and
        // finishConstruction run.
        channels = new SpectrometerChannel[numChannels];
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        // Initialize USB features.
        initFeatures(usb);

        finishConstruction();
    }

    @Override
    protected Spectrum formatData(byte[] beforeFormattingArray, Spectrum spectrumData) throws IOException
    {
        byte longAcq = 0;
        boolean WS = false;
        // Byte 0 equal to 0x02 selects the alternate layout: data offset from byte 2, format from
        // byte 20, timestamp from index 8 instead of 4.
        if (beforeFormattingArray[0] == (byte) 0x02) {
            WS = true;
        }

        int spectrumDataStart = ByteRoutines.makeWord((byte) 0,beforeFormattingArray[1]); // byte 1
        int actualDataFormat = ByteRoutines.makeWord((byte)0, beforeFormattingArray[16]);   // byte 16
        timeStamp = ByteConversions.bytesToLong(beforeFormattingArray, 4, 8);

        if (WS) {
            spectrumDataStart = ByteRoutines.makeWord((byte) 0,  beforeFormattingArray[2]); // byte 2
            actualDataFormat = ByteRoutines.makeWord((byte) 0,  beforeFormattingArray[20]);  // byte 20
            timeStamp = ByteConversions.bytesToLong(beforeFormattingArray, 8, 8);
        }

        // Reset on each call ahead of the type checks, so frames that are not decoded leave
        // darkarray all zeros.
        darkarray = new double[numberOfDarkCCDPixels];
        double scale = getMaxIntensity() / autonulling.getSaturationValue();
        spectrumData.setSaturated(false);
        // Only message type OBP_GET_SPECTRUM_AND_META from a 2068-pixel detector is decoded.
        // Otherwise the spectrum comes back unchanged with saturation cleared.
        if (message.getMessageType() != OceanBinaryProtocolMessage.MessageTypes.OBP_GET_SPECTRUM_AND_META) return spectrumData;

        if (numberOfCCDPixels != 2068) return spectrumData;
        // Format codes other than 1 fall to default and the samples stay untouched.
        switch(actualDataFormat) {
            case 1: {// 0x01:
                byte actualOpticalDarkPixels[] = new byte[numberOfDarkCCDPixels * 2];
                int dest = 0;
                // Runs are packed in odc order: entries (0, 4) and (2064, 4) give 8 bytes from
                // spectrumDataStart, then 8 from spectrumDataStart + 4128. If the counts sum past
                // numberOfDarkCCDPixels, arraycopy throws.
                for (int indx = 0; indx < odc.length; indx++) {
                    int start = odc[indx].getStartPixel() * 2;
                    int pix = odc[indx].getPixels() * 2;
                    int offset = spectrumDataStart + start;
                    System.arraycopy(beforeFormattingArray, offset, actualOpticalDarkPixels, dest, pix);
                    dest += pix;
                }
                for (int i = 0; i < darkarray.length; i++) {
                    // Two bytes per pixel, low first, so 0x34 then 0x12 gives 4660.
                    darkarray[i] = (actualOpticalDarkPixels[i*2] & 0xff) | (actualOpticalDarkPixels[i*2 + 1] & 0xff) << 8;
                }
                double [] samp = spectrumData.getSpectrum(darkarray);
                for (int i = 0; i < samp.length; i++) {
                    // Each sample is a little-endian word at spectrumDataStart + 2i multiplied by
                    // scale, and the length of the array from getSpectrum sets how many words are
                    // read.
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

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Static members.
    static Spectrometer [] scoreboard = new Spectrometer[64];
/////////////////////////////////////////////////////////////////////////////////////////////////////////
}
