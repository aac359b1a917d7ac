/*
 * Drives a USB spectrometer with product ID 8193 on top of NextGenUSB and adds Throughput
 * operations. Opening a device reads its self-description and builds one channel. initFeatures
 * then creates a ThroughputImpl, and most Throughput methods forward to it.
 * getSpectrumWithMetaData reads one message, turns its remaining byte count into a spectrum count
 * through obpmap, and formats each spectrum. formatData decodes a raw buffer, chosen by a header
 * format byte, into dark and active pixel values scaled by one factor. A static 64-slot scoreboard
 * is shared by every instance through getScoreboard.
 */
package com.ralvadex.omnidriver.spectrometer.flamex;

import com.ralvadex.omnidriver.features.ByteConversions;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.features.throughput.OBPSpectrum;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.nextgen.NextGenUSB;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The forwarding methods use thruPut, which only initFeatures assigns. Until a device has been
 * opened it is null, and those calls throw NullPointerException.
 */
public class FlameXUSB extends NextGenUSB implements Throughput
{
//<editor-fold defaultstate="collapsed" desc="Private data">
    protected Throughput thruPut;
//</editor-fold>

//Scoreboard to keep track of claimed and unclaimed devices. 
    static Spectrometer[] scoreboard = new Spectrometer[64];

//<editor-fold defaultstate="collapsed" desc="Constructors">
    public FlameXUSB() throws IOException 
    {
        // Any exception, including an IOException from the open, is swallowed here. The object can
        // therefore exist with no open device and a null thruPut.
        try
        {
            setEndpoints();
            openNextUnclaimedUSB();
        }
        catch (Exception e) 
        {
            //Failure to open a device is silently ignored here.
        } 
    }

    public FlameXUSB(int deviceidx) throws IOException 
    {
        // Unlike the no-argument constructor, this one lets a failed open reach the caller as
        // IOException. deviceidx is handed on to openDevice.
        setEndpoints();
        openSpectrometer(deviceidx);
    }
//</editor-fold>

    @Override
    protected Spectrometer[] getScoreboard()
    {
        // The array is static, so a claim recorded by one FlameXUSB is seen by every other
        // instance.
        return scoreboard;
    }

    @Override
    public int getNumberOfPixels(int channel)
    {
        // The channel argument is ignored, and 2048 is returned even before a device is open.
        return 2048; //Hard wired.
    }

    @Override
    public void openSpectrometer(int deviceIndex) throws IOException
    {
        // productID is set before the open, so openDevice searches with this ID together with the
        // inherited vendorID.
        productID = 8193;
        usb.openDevice(vendorID, productID, deviceIndex);	//openDevice throws an IOException if open fails
        // Stored only after openDevice returns, so a failed open leaves the earlier deviceIndex in
        // place.
        this.deviceIndex = deviceIndex;

        selfDescribe(); 
        // After selfDescribe, exactly one channel is built at index 0, with a new Coefficients
        // object.
        channelIndex = 0;
        numChannels = 1;
        channels = new SpectrometerChannel[1]; 
        channels[channelIndex] = new SpectrometerChannel(this, new Coefficients(), channelIndex);

        // initFeatures assigns thruPut, so the Throughput forwarding works only from this point
        // on.
        initFeatures(usb);
        finishConstruction();
    }

    @Override
    protected void initFeatures(USBInterface usb) throws IOException
    {
        // Superclass features are set up first. The ThroughputImpl is then stored in featureMap
        // under ThroughputImpl.class.
        super.initFeatures(usb);
        thruPut = new ThroughputImpl(this, this, usb);
        featureMap.put(ThroughputImpl.class, (ThroughputImpl) thruPut);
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
        // Unlike the other Throughput methods, this one does not touch thruPut; it calls the
        // inherited requestWithMeta.
        requestWithMeta(count);
    } 
    
    /**
     * Byte 0 equal to 2 selects the multi form, which shifts the header fields. Meta offset moves
     * from byte 1 to byte 2, format from byte 16 to byte 20, and the 8-byte timestamp from offset
     * 4 to offset 8. Only formats 1, 2 and 3 are decoded. Any other format, message type or pixel
     * count returns spectrum with only its saturation flag cleared.
     */
    @Override
    protected Spectrum formatData(final byte[] specbuff, Spectrum spectrum) throws IOException
    {
        int indx = 0;
        // Requires bytes 0 to 16, which covers the format byte at 16 and the 8-byte timestamp at
        // offsets 4 to 11.
        checkRange(specbuff, 0, 17);
        boolean multiForm = (specbuff[indx] == 2);
        int format = ByteRoutines.makeWord((byte)0, specbuff[indx + 16]);
        timeStamp = ByteConversions.bytesToLong(specbuff, 4, 8);
        int meta_offset = ByteRoutines.makeWord((byte)0, specbuff[indx + 1]);
        if (multiForm)
        {
            // With indx now 1, indx + 1 reads byte 2.
            indx++;
            // 21 bytes are needed to reach byte 20, and they also cover the timestamp at offsets 8
            // to 15.
            checkRange(specbuff, 0, 21);
            meta_offset = ByteRoutines.makeWord((byte)0, specbuff[indx + 1]);
            format = ByteRoutines.makeWord((byte)0, specbuff[20]); // reset the format for Multi
            timeStamp = ByteConversions.bytesToLong(specbuff, 8, 8);
        }
        // darkarray is replaced on every call and sized from numberOfDarkCCDPixels.
        darkarray = new double[numberOfDarkCCDPixels];
        // cf scales raw counts from the saturation value up to the max intensity. For example, max
        // 65535 over saturation 16383 gives about 4.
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
                    // Every odc region is copied in turn from meta_offset + 2 * startPixel. For
                    // example, regions (start 0, 10 pixels) and (start 20, 5 pixels) take 20 bytes
                    // from meta_offset and 10 bytes from meta_offset + 40, packed back to back.
                    byte[] darkpixels_16 = new byte[2 * numberOfDarkCCDPixels];
                    int dest = 0;
                    for (int ix = 0; ix < odc.length; ix++)
                    {
                        int sp = odc[ix].getStartPixel() * 2;
                        int sz = odc[ix].getPixels() * 2;
                        int start = meta_offset + sp;
                        checkRange(specbuff, start, sz);
                        // Also rejects regions whose total size exceeds the 2 *
                        // numberOfDarkCCDPixels buffer.
                        checkRange(darkpixels_16, dest, sz);
                        System.arraycopy(specbuff, start, darkpixels_16, dest, sz);
                        dest += sz;
                    }
                    for (int ix = 0; ix < darkarray.length; ix++)
                    {
                        // Low byte first: the bytes 0x34 and 0x12 give 0x1234, which is 4660.
                        darkarray[ix] = (darkpixels_16[ix * 2] & 0xff) | ((darkpixels_16[ix * 2 + 1] & 0xff) << 8);
                    }
                    // The array returned by getSpectrum is then overwritten in order with the
                    // 16-bit values from meta_offset, each multiplied by cf.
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
                    // Dark pixels are read from the first odc region only, at 4 * startPixel from
                    // the start of the buffer, with no meta_offset added.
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
                    // Active pixels take 4 bytes each. For example, start 10 with 2048 pixels
                    // copies 8192 bytes starting at offset 40.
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
                    // Same layout as case 3, except that each 4-byte group is read with
                    // bytesToInteger instead of bytesToFloat.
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
    
    @Override
    public OBPSpectrum[] getSpectrumWithMetaData(int clone) throws IOException
    {
        // 20 is the byte count that obpmap maps to zero spectra.
        int actual_cnt = 20;
        OBPSpectrum[] single = new OBPSpectrum[1];
        readSpectrum();
        // If message is still null after readSpectrum, the one-element array is returned with its
        // slot null.
        if (null != message)
        {
            actual_cnt = message.getBytesRemaining();
            Integer count = obpmap().get(actual_cnt);
            // Sizes missing from obpmap are rejected before any spectrum is built.
            if (null == count)
                throw new IOException("Unexpected spectrum message size: " + actual_cnt);
            int multi_cnt = count;
           
            OBPSpectrum[] multi = new OBPSpectrum[multi_cnt];
            // Only sizes of 64 and above are decoded. A size of 20 falls through to the single
            // array, whose slot is null.
            if (actual_cnt >= 64)
            {
                int spidx = 0;
                multi[spidx] = new OBPSpectrum(numberOfCCDPixels);
                formatWithMetaData(multi[spidx], formatMetaType());
                // The inherited specOffset is changed in place to (specOffset + 64 * (clone - 1))
                // / clone, using integer division, and clone 0 throws ArithmeticException. For
                // example, 4340 stays 4340 with clone 1 and becomes 2202 with clone 2.
                specOffset += (clone - 1) * 64;
                specOffset /= clone;
                spidx = specOffset;

                for (int ix = 1; ix < multi_cnt; ix++)
                {

                    multi[ix] = new OBPSpectrum(numberOfCCDPixels);
                    formatWithMetaData(multi[ix], spidx);
                    // Each later spectrum starts 64 bytes before a full specOffset step. From 4340
                    // the starts are 4340, 8616 and 12892.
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
        // Comparing against buf.length - length avoids the overflow an offset + length sum could
        // cause. With a 100-byte buf, offset 90 and length 20 fail because 90 > 80.
        if (offset < 0 || length < 0 || offset > buf.length - length)
            throw new IOException("Spectrum data shorter than expected");
    }

    //Maps the remaining byte count of a message to the number of spectra it holds.
    protected static Map<Integer, Integer> obpmap()
    {
        // The map is rebuilt on each call. Keys are 20 + 4340 * n or 28 + 4340 * n for n spectra,
        // so 13040 and 13048 both give 3.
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
        
        // Returned as a read-only view, so callers cannot add sizes.
        return Collections.unmodifiableMap(numMap);
    }

    @Override
    public void setContinuousStrobePeriod(int microseconds) throws IOException
    {
        // Always throws UnsupportedOperationException, and the getter below does the same.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
   
/**
 * Names the public constructors and methods as name,JVM-descriptor pairs, one per line.
 */
private static String __extern__ = "__extern__\n"
        +"<init>,()V\n"
        +"<init>,(I)V\n"
        +"getNumberOfPixels,(I)I\n"
        +"openSpectrometer,(I)V\n" 
        +"setSpectraCount,(I)V\n"
        +"getBufferEnable,()Z\n"
        +"setBufferEnable,(Z)V\n"
        +"getB2BCapacity,()I\n"
        +"setB2BCapacity,(I)V\n"
        +"clearBuffer,()V\n"
        +"getIntegration,()I\n"
        +"setIntegration,(I)V\n"
        +"requestSpectrumWithMetaData,(I)V\n"
        +"getSpectrumWithMetaData,(I)[Lcom/ralvadex/omnidriver/features/throughput/OBPSpectrum;\n"
        +"setContinuousStrobePeriod,(I)V\n"
        +"getContinuousStrobePeriod,()I\n";
}
