package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * Reads and selects channels of a multichannel spectrometer.
 */
public interface MultiChannelProvider {
    //This function returns the number of channels present in the system
    public int getNumberOfChannels();
    
    /**
     * Entry i tells whether channel i is present. The length is the channel count.
     */
    public boolean[] getChannelsPresent();
    
    public boolean isChannelPresent(int channelIndex);
    
    /**
     * May differ from getNumberOfChannels when some channels are not in use.
     */
    public int getNumberOfEnabledChannels();
    
    public void setChannels(SpectrometerChannel[] channels);
    
    /**
     * Indices of the channels reported as present, in ascending order.
     */
    public int[] getChannelIndices();
    
    // This function selects which channelIndex is included in the spectrum
    public void setChannelMux(int channelIndex) throws IOException;
    
    // This function sets whether the channel at channelIndex is used
    public void setChannelStatus(int channelIndex, boolean option);
    
    // Deep Well Plate Feature
    // This function sets whether the well plate is present in the system
    public void setDeepWellStatus(boolean option) throws IOException;
    
    // This function sets whether the given channel is present in the system
    public void setChannelPresent(int channel, boolean isPresent) throws IOException;
    
    /**
     * Returns whether the rotator in a MultiChannel system is enabled.
     *
     * @return whether the Rotator in a MultiChannel system is enabled.
     */
    public boolean isRotatorEnabled();
    
    /**
     * Determines if this is a deep well system
     *
     * @return whether this is a deep well system
     */
    public boolean isDeepWell();
    
    /**
     * Sets whether the rotator in a MultiChannel system is enabled.
     *
     * @param enabled
     */
    public void setRotatorEnabled(boolean enabled);
    
    /**
     * Returns whether the Wavelength interpolation method is enabled.
     */
    public boolean isInterpolationEnabled();
    
    /**
     * Sets whether the Wavelength interpolation method is enabled.
     *
     * @param enabled
     */
    public void setInterpolationEnabled(boolean enabled); 
    /**
     * Registers a listener for channel add and remove events.
     */
    public void addChannelListener(MultiChannelListener mcl);    
    
    public void removeChannelListener(MultiChannelListener mcl);
}
