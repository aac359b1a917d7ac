package com.ralvadex.omnidriver.features.throughput;

import java.io.IOException;

/**
 * The Interface Throughput serves as an interface
 * to manipulate throughput and config parameters for 
 * high-speed data aquisition.
 */
public interface Throughput {
  /**
   * The spectra count for which the next
   * spectras are to be delivered.
   *
   * @param count the number of spectra to request
   */
    public void setSpectraCount(int count);


    /**
     * Gets the buffer enable.
     *
     * @return true, if buffer is enabled.
     *
     * @throws IOException the iO exception
     */
    public boolean getBufferEnable() throws IOException;


    /**
     * Sets the buffer enable.
     *
     * @param enable the enable flag
     *
     * @throws IOException the iO exception
     */
    public void setBufferEnable(boolean enable) throws IOException;


    /**
     * Clear buffer (if any).
     *
     * @throws IOException the iO exception
     */
    public void clearBuffer() throws IOException;


    /**
     * Sets the b2b capacity.
     *
     * @param bufferSize the size
     *
     * @throws IOException the iO exception
     */
    public void setB2BCapacity(int bufferSize) throws IOException;


    /**
     * Gets the b2b capacity.
     *
     * @return the b2B capacity
     *
     * @throws IOException the iO exception
     */
    public int getB2BCapacity() throws IOException;


    /**
     * Requests spectra with metadata from the device.
     *
     * @param count the number of spectra to request
     *
     * @throws IOException the iO exception
     */  
    public void requestSpectrumWithMetaData(int count) throws IOException;

    /**
     * The method called to retrieve the spectrum 
     * and metadata
     *
     * @param maxSpectrum the max number of spectra to be retrieved in this request
     *
     * @return The spectrum data
     *
     * @throws IOException the iO exception
     *          if something is amiss with the device or its interface
     */    
    public OBPSpectrum[] getSpectrumWithMetaData(int maxSpectrum) throws IOException;

    /**
     * The method to set integration time.
     *
     * @param integTime the desired integration time in micros.
     *
     * @throws IOException the iO exception
     *          if something is amiss with the device or its interface
     */
    public void setIntegration(int integTime) throws IOException;
    
    /**
     * The method to get integration time from the device.
     *
     * @return the integration time reported by the device.
     *
     * @throws IOException the iO exception
     *          if something is amiss with the device or its interface
     */ 
    public int getIntegration() throws IOException;  
}
