/*
 * Drives a spectrometer reached through a Socket on top of NextGenNetwork and adds Throughput
 * operations. Each reInitFeatures call builds a new ThroughputImpl as thruPut and registers it,
 * and most Throughput methods forward to that member. getSpectrumWithMetaData reads one message,
 * uses obpmap to turn the remaining byte count into a spectrum count, and formats each spectrum at
 * a computed offset. formatData decodes a raw buffer, chosen by a header format byte, into dark
 * and active pixel values scaled by one factor.
 */
package com.ralvadex.omnidriver.spectrometer.flamex;

import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenNetwork;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The forwarding methods depend on thruPut, which only reInitFeatures assigns. While it is null
 * they throw NullPointerException.
 */
public class OceanFxNetwork extends NextGenNetwork implements Throughput
{
//<editor-fold defaultstate="collapsed" desc="Private data">
    protected Throughput thruPut;
//</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="Constructors">
    public OceanFxNetwork ( Socket socket) throws IOException
    {
        // This constructor does not set thruPut itself; all connection handling is left to
        // NextGenNetwork.
        super(socket);
    }
//</editor-fold>
    
    @Override
    protected void reInitFeatures(USBInterface usb) throws IOException
    {
        // call the superclass's routine to reinitialize its features
        super.reInitFeatures(usb);

        // now reinitialize the Throughput object
        thruPut = new ThroughputImpl(this, this, usb);

        // Registered under ThroughputImpl.class, with the Throughput field cast back to its
        // implementation type.
        featureMap.put(ThroughputImpl.class, (ThroughputImpl) thruPut);        
    }
     
    @Override
    public int getNumberOfPixels(int channel)
    {
        // Returns 2048 for any channel value.
        return 2048; //Hard wired.
    }

//Throughput interface implementation: redirect to member
    @Override
    public void setSpectraCount(int count)
    {
        thruPut.setSpectraCount(count);
    }

    @Override
    public boolean getBufferEnable() throws IOException
    {
        return thruPut.getBufferEnable();
    }

    @Override
    public void setBufferEnable(boolean state) throws IOException
    {
        thruPut.setBufferEnable(state);

    }

    @Override
    public int getB2BCapacity() throws IOException
    {
        return thruPut.getB2BCapacity();
    }

    @Override
    public void setB2BCapacity(int capacity) throws IOException
    {
        thruPut.setB2BCapacity(capacity);
    }

    @Override
    public void clearBuffer() throws IOException
    {
        thruPut.clearBuffer();
    } 

    @Override
    public int getNumberOfBuses() throws IOException
    {
        // Answered by the inherited spi member, not by thruPut.
        return spi.getNumberOfBuses();
    }

    @Override
    public int getIntegration() throws IOException
    {
       return thruPut.getIntegration();
    }

    @Override
    public void setIntegration(int time) throws IOException
    {
        thruPut.setIntegration(time);
    }

    @Override
    public void requestSpectrumWithMetaData(int count) throws IOException
    {
        // Skips thruPut and calls the inherited requestWithMeta.
        requestWithMeta(count);
    } 
    
    /**
     * Byte 0 equal to 2 selects the multi form. In that form meta offset is read from byte 2,
     * format from byte 20 and the timestamp from offset 8. Formats other than 1, 2 and 3, another
     * message type or a pixel count other than 2136 return spectrum with only its saturation flag
     * cleared.
     */
    @Override
    protected Spectrum formatData(final byte[] specbuff, Spectrum spectrum) throws IOException
    {
        int indx = 0;
        // The first 17 bytes must be present, for the format byte at 16 and the timestamp at
        // offsets 4 to 11.
        checkRange(specbuff, 0, 17);
        boolean multiForm = (specbuff[indx] == 2);
        int format = ByteRoutines.makeWord((byte)0, specbuff[indx + 16]);
        timeStamp = ByteConversions.bytesToLong(specbuff, 4, 8);
        int meta_offset = ByteRoutines.makeWord((byte)0, specbuff[indx + 1]);
        if (multiForm)
        {
            indx++;
            // The multi form needs byte 20 and timestamp offsets 8 to 15, so 21 bytes.
            checkRange(specbuff, 0, 21);
            meta_offset = ByteRoutines.makeWord((byte)0, specbuff[indx + 1]);
            format = ByteRoutines.makeWord((byte)0, specbuff[20]); // reset the format for Multi
            timeStamp = ByteConversions.bytesToLong(specbuff, 8, 8);
        }
        // A fresh darkarray is made on each call, sized by numberOfDarkCCDPixels.
        darkarray = new double[numberOfDarkCCDPixels];
        // One factor scales every pixel, for example 65535 / 16383, which is about 4.
        double cf = getMaxIntensity() / autonulling.getSaturationValue();
        spectrum.setSaturated(false);

        if (message.getMessageType() == OceanBinaryProtocolMessage.MessageTypes.OBP_GET_SPECTRUM_AND_META)
        {
            int bytes_per_pixel;
            if (numberOfCCDPixels != 2136) //Only the 2136 pixel layout is decoded.
                return spectrum;
            switch (format)
            {
                case 1: //16 bit integer pixels
                    // Dark regions from odc are packed in order. A region starting at pixel 20
                    // with 5 pixels copies 10 bytes from meta_offset + 40.
                    byte[] darkpixels_16 = new byte[2 * numberOfDarkCCDPixels];
                    int dest = 0;
                    for (int ix = 0; ix < odc.length; ix++)
                    {
                        int sp = odc[ix].getStartPixel() * 2;
                        int sz = odc[ix].getPixels() * 2;
                        int start = meta_offset + sp;
                        checkRange(specbuff, start, sz);
                        // Fails if the combined odc regions would pass the end of the dark buffer.
                        checkRange(darkpixels_16, dest, sz);
                        System.arraycopy(specbuff, start, darkpixels_16, dest, sz);
                        dest += sz;
                    }
                    for (int ix = 0; ix < darkarray.length; ix++)
                    {
                        // Unsigned little-endian pair: 0xFF, 0x01 becomes 511.
                        darkarray[ix] = (darkpixels_16[ix * 2] & 0xff) | ((darkpixels_16[ix * 2 + 1] & 0xff) << 8);
                    }
                    // The array from getSpectrum is overwritten with 16-bit values starting at
                    // meta_offset and multiplied by cf.
                    double[] darkspectrum = spectrum.getSpectrum(darkarray);
                    checkRange(specbuff, meta_offset, darkspectrum.length * 2);
                    for (int ix = 0; ix < darkspectrum.length; ix++)
                    {
                        int i = specbuff[meta_offset + ix * 2] & 0xff | ((specbuff[meta_offset + ix * 2 + 1] & 0xff) << 8);
                        darkspectrum[ix] = i;
                        darkspectrum[ix] *= cf;
                    }
                    break;

                case 3: //32 bit float pixels
                    // Only odc[0] is read, from 4 * startPixel counted from buffer start, with
                    // meta_offset unused.
                    byte[] pixels = new byte[odc[0].getPixels() * 4];
                    checkRange(specbuff, odc[0].getStartPixel() * 4, pixels.length);
                    System.arraycopy(specbuff, odc[0].getStartPixel() * 4, pixels, 0, pixels.length);
                    checkRange(pixels, 0, darkarray.length * 4);
                    for (int ix = 0; ix < darkarray.length; ix++)
                    {
                        darkarray[ix] = ByteConversions.bytesToFloat(pixels, ix * 4);
                    }
                    darkspectrum = spectrum.getSpectrum(darkarray);
                    bytes_per_pixel = 4; 
                    // The active region is read at 4 bytes per pixel, so start 10 begins at offset
                    // 40.
                    pixels = new byte[active.getPixels() * bytes_per_pixel];
                    checkRange(specbuff, active.getStartPixel() * bytes_per_pixel, pixels.length);
                    System.arraycopy(specbuff, active.getStartPixel() * bytes_per_pixel, pixels, 0, pixels.length);
                    checkRange(pixels, 0, darkspectrum.length * bytes_per_pixel);
                    for (int i = 0; i < darkspectrum.length; i++)
                    {
                        darkspectrum[i] = ByteConversions.bytesToFloat(pixels, i * bytes_per_pixel);
                        darkspectrum[i] *= cf;
                    }
                    break;
                    
                case 2:  //32 bit integer pixels
                    // Mirrors case 3, but each 4-byte value is read with bytesToInteger.
                    byte[] pixels4 = new byte[odc[0].getPixels() * 4];
                    checkRange(specbuff, odc[0].getStartPixel() * 4, pixels4.length);
                    System.arraycopy(specbuff, odc[0].getStartPixel() * 4, pixels4, 0, pixels4.length);
                    checkRange(pixels4, 0, darkarray.length * 4);
                    for (int ix = 0; ix < darkarray.length; ix++)
                    {
                        darkarray[ix] = ByteConversions.bytesToInteger(pixels4, ix * 4);
                    }
                    darkspectrum = spectrum.getSpectrum(darkarray);
                    bytes_per_pixel = 4; 
                    pixels = new byte[active.getPixels() * bytes_per_pixel];
                    checkRange(specbuff, active.getStartPixel() * bytes_per_pixel, pixels.length);
                    System.arraycopy(specbuff, active.getStartPixel() * bytes_per_pixel, pixels, 0, pixels.length);
                    checkRange(pixels, 0, darkspectrum.length * bytes_per_pixel);
                    for (int i = 0; i < darkspectrum.length; i++)
                    {

                        darkspectrum[i] = ByteConversions.bytesToInteger(pixels, i * bytes_per_pixel); 
                        darkspectrum[i] *= cf;
                    }
                    break;
               
             
            }
        }

        return spectrum;
    }
    
    /**
     * The remaining byte count must be a key of obpmap, otherwise IOException. A size of 20
     * returns a one-element array whose slot is left null. clone must not be 0 when spectra are
     * present.
     */
    @Override
    public OBPSpectrum[] getSpectrumWithMetaData(int clone) throws IOException
    {
        int actual_cnt = 20;
        OBPSpectrum[] single = new OBPSpectrum[1];
        readSpectrum();
        if (null != message)
        {
            actual_cnt = message.getBytesRemaining();
            // Any size that is not a key of obpmap throws before any spectrum is built.
            Integer count = obpmap().get(actual_cnt);
            if (null == count)
                throw new IOException("Unexpected spectrum message size: " + actual_cnt);
            int multi_cnt = count;
           
            OBPSpectrum[] multi = new OBPSpectrum[multi_cnt];
            if (actual_cnt >= 64)
            {
                int spidx = 0;
                multi[spidx] = new OBPSpectrum(numberOfCCDPixels);
                formatWithMetaData(multi[spidx], formatMetaType());
                // Integer division: specOffset 4340 with clone 2 gives (4340 + 64) / 2, which is
                // 2202.
                specOffset += (clone - 1) * 64;
                specOffset /= clone;
                spidx = specOffset;

                for (int ix = 1; ix < multi_cnt; ix++)
                {

                    multi[ix] = new OBPSpectrum(numberOfCCDPixels);
                    formatWithMetaData(multi[ix], spidx);
                    // Each following start advances by specOffset - 64, for example 4340, 8616,
                    // 12892.
                    spidx += specOffset - 64;
                }
            return multi;
            }
               
        
            return single;
        }        
        return single;
    }
     
    private static void checkRange(byte[] buf, int offset, int length) throws IOException
    {
        // The subtraction form keeps offset + length from overflowing. For example, offset 90 and
        // length 20 on 100 bytes fail.
        if (offset < 0 || length < 0 || offset > buf.length - length)
            throw new IOException("Spectrum data shorter than expected");
    }

    //Maps the remaining byte count of a message to the number of spectra it holds.
    protected static Map<Integer, Integer> obpmap()
    {
        // The map is rebuilt on every call. Two key series, 20 + 4340 * n and 28 + 4340 * n, both
        // map to n.
        Map<Integer, Integer> numMap = new HashMap<Integer, Integer>();
        numMap.put(20, 0);
        numMap.put(4360, 1);
        numMap.put(8700, 2);
        numMap.put(13040, 3);
        numMap.put(17380, 4);
        numMap.put(21720, 5);
        numMap.put(26060, 6);
        numMap.put(30400, 7);
        numMap.put(34740, 8);
        numMap.put(39080, 9);
        numMap.put(43420, 10);
        numMap.put(47760, 11);
        numMap.put(52100, 12);
        numMap.put(56440, 13);
        numMap.put(60780, 14);
        numMap.put(65120, 15);
        
        numMap.put(4368, 1);
        numMap.put(8708, 2);
        numMap.put(13048, 3);
        numMap.put(17388, 4);
        numMap.put(21728, 5);
        numMap.put(26068, 6);
        numMap.put(30408, 7);
        numMap.put(34748, 8);
        numMap.put(39088, 9);
        numMap.put(43428, 10);
        numMap.put(47768, 11);
        numMap.put(52108, 12);
        numMap.put(56448, 13);
        numMap.put(60788, 14);
        numMap.put(65128, 15);
        
        // Callers get an unmodifiable view.
        return Collections.unmodifiableMap(numMap);
    }

    @Override
    public void setContinuousStrobePeriod(int microseconds) throws IOException
    {
        // This setter and its getter both always throw UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
   
/**
 * Entries are name,descriptor pairs, one per line, for the public constructor and methods.
 */
private static String __extern__ = "__extern__\n"
        +"<init>,(Ljava/net/Socket;)V\n"
        +"getNumberOfPixels,(I)I\n"
        +"setSpectraCount,(I)V\n"
        +"getBufferEnable,()Z\n"
        +"setBufferEnable,(Z)V\n"
        +"getB2BCapacity,()I\n"
        +"setB2BCapacity,(I)V\n"
        +"clearBuffer,()V\n"
        +"getNumberOfBuses,()I\n"
        +"getIntegration,()I\n"
        +"setIntegration,(I)V\n"
        +"requestSpectrumWithMetaData,(I)V\n"
        +"getSpectrumWithMetaData,(I)[Lcom/ralvadex/omnidriver/features/throughput/OBPSpectrum;\n"
        +"setContinuousStrobePeriod,(I)V\n"
        +"getContinuousStrobePeriod,()I\n";
}
