package com.ralvadex.omnidriver.features.throughput;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ThroughputImpl implements the Throughput feature for parts
 * that support throughput settings like B2B buffering.
 * 
 * 
 */
public class ThroughputImpl extends USBFeature implements ThroughputGUIProvider {

    /**
     * Instantiates a new ThroughputImpl.
     * @param bp - api for accessing spectral bus for retrieving
     * spectral related data and acquisition settings
     * @param tp - interface to acquire spectral data
     * @param usbInt - USB interface
     */
    public ThroughputImpl(OceanBinaryProtocolProvider bp, Throughput tp, USBInterface usbInt) {
        super(usbInt);
        device = bp;
        this.tp = tp;
    }

    /**
     * The number of spectras to read in thread
     * @param value the number of spectra
     */    
    @Override
    public void setSpectraCount(int value) {
        // Only stored in this object. Nothing is sent to the device here.
        spectraCount = value;
    }
    /**
     * Gets the buffer enable.
     *
     * @return true, if buffer is enabled.
     */
    @Override
    public boolean getBufferEnable() throws IOException {
        byte[] result;
        try {
            // A failed query is passed on to the caller, so an I/O error is not mistaken for a
            // disabled buffer.
            result = device.queryDevice(0x100800, new byte[]{0});
        } catch (IOException ex) {
            throw ex;
        }
        // Any nonzero first byte counts as enabled.
        return (0 != result[0]);
    }


    /**
     * Sets the buffer enable.
     *
     * @param enable the enable flag
     * @throws IOException the iO exception
     */
    @Override
    public void setBufferEnable(boolean enable) throws IOException {
        byte[] command = new byte[1];
        // The flag goes to the device as a single byte, 1 or 0.
        command[0] = (byte) (enable? 1: 0);
        try{
            device.sendCommandToDevice(0x100810, command);
        }  catch (IOException e) {
            throw e;
        }
    }



    /**
     * Clear buffer (if any).
     *
     * @throws IOException the iO exception
     */
    @Override
    public void clearBuffer() throws IOException  {
        byte[] command = new byte[1];
        // The command carries a single zero byte as its payload.
        command[0] = 0;
        try{
            device.sendCommandToDevice(0x100830, command);            
        }  catch (IOException e) {
            throw e;
        }
    }
    /**
     * Gets the b2b capacity.
     *
     * @return the b2B capacity
     *
     * @throws IOException the iO exception
     */
    @Override
    public int getB2BCapacity() throws IOException {
        // The query sends no payload. A null reply or one shorter than four bytes raises
        // IOException, so a partial reply never becomes a value.
        byte[] result = device.queryDevice(0x110102, null);
        if(null != result && result.length >= 4){
            // The bytes are passed highest index first, which matches the little-endian order
            // setB2BCapacity writes.
            return ByteRoutines.makeDWord(result[3],result[2],result[1],result[0]);
        } else {
            throw new IOException("Failed to get result value.");
        }
    }


    /**
     * Sets the b2b capacity.
     *
     * @param bufferSize the size
     * @throws IOException the iO exception
     */
    @Override
    public void setB2BCapacity(int bufferSize) throws IOException {
        // Encode the value as a 4-byte little-endian integer
        byte []data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bufferSize).array();        
        // For example, a capacity of 10000 (0x2710) is sent as the bytes 10 27 00 00 (hex).
        device.sendCommandToDevice(0x110112,data);
    }
    
    /**
     * Gets the spectra with metadata from the underlying acquisition interface.
     *
     * @param maxSpectrum the max number of spectra to be retrieved
     *
     * @return the spectra
     *
     * @throws IOException the iO exception
     */
    @Override
    public OBPSpectrum[] getSpectrumWithMetaData(int maxSpectrum) throws IOException {
        // Acquisition goes through tp, not the protocol provider, so tp must be non-null or this
        // throws NullPointerException.
        return tp.getSpectrumWithMetaData(maxSpectrum);
    }    
    

    /**
     * Requests spectra and metadata
     *
     * @param maxSpectrum the max number of spectra to be delivered
     *
     * @throws IOException the iO exception
     *          if something is amiss with the device or its interface
     */    
    @Override
    public void requestSpectrumWithMetaData(int maxSpectrum) throws IOException {
          // This is also delegated to tp, with the same non-null requirement.
          tp.requestSpectrumWithMetaData(maxSpectrum);
    }    
    
 @Override
 public void setIntegration(int integTime) throws IOException {
        // Encode the value as a 4-byte little-endian integer
        byte []data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(integTime).array();        
        // The time is in microseconds, little-endian. For example, 100 ms = 100000 = 0x186A0 is
        // sent as A0 86 01 00.
        device.sendCommandToDevice(0x110010,data);
    }
 @Override
 public int getIntegration() throws IOException {
        // The reply is decoded the same way as in getB2BCapacity.
        byte[] result = device.queryDevice(0x110000, null);
        if(null != result && result.length >= 4){
            return ByteRoutines.makeDWord(result[3],result[2],result[1],result[0]);
        } else {
            throw new IOException("Failed to get result value.");
        }
    } 
    /**
     * @see com.ralvadex.omnidriver.interfaces.GUIProvider#getFeatureGUIClassnames()
     */
    @Override
    public String[] getFeatureGUIClassnames() {
         // This entry is a message, not a loadable class name.
         return new String[]{"no panel associated with this class."};        
    }

    // The interface through which spectrometer commands are sent to the spectral bus.
    protected OceanBinaryProtocolProvider device;

    /**
     * The constructor stores this as given. It must be non-null for both spectrum methods.
     */
    protected Throughput tp;
        
    /**
     * Stays 1 until setSpectraCount is called.
     */
    protected int spectraCount=1;
    
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/features/throughput/Throughput;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\nsetSpectraCount,(I)V\ngetBufferEnable,()Z\nsetBufferEnable,(Z)V\nclearBuffer,()V\ngetB2BCapacity,()I\nsetB2BCapacity,(I)V\ngetSpectrumWithMetaData,(I)[Lcom/ralvadex/omnidriver/features/throughput/OBPSpectrum;\nrequestSpectrumWithMetaData,(I)V\nsetIntegration,(I)V\ngetIntegration,()I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
