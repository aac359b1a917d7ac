package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.jaz.JazUSB;

import java.io.IOException;
import java.util.Vector;

/*
 * This is the OmniDriver implementation of the multichannelprovider
 * for a Jaz/USB device.
 */
public class MultiChannelImpl_JazUSB extends USBFeature implements MultiChannelGUIProvider {

    //TODO remove panelpath and let the panelpath be automatically set
    protected String featurePath = "multichannelprovider.MultiChannelPanel";

    protected int numberOfChannels;

    protected int numberOfEnabledChannels;

    boolean[] channelsPresent;

    protected JazUSB jazUSB;

    private Vector listeners = new Vector();

    /**
     * Reads the channel count from the device once, so the constructor blocks on a USB round trip
     * and throws IOException if it fails.
     */
    public MultiChannelImpl_JazUSB(USBInterface usb, JazUSB jazUSB) throws IOException {
        super(usb);
        this.jazUSB = jazUSB;

        // Ask the device how many channels it has
        synchronized (this.in) {
            synchronized (this.out) {
                this.out[0] = ( byte ) 0xC0;
                usb.bulkOut(jazUSB.getDataOutEndPoint(), this.out, 1);
                usb.bulkIn(jazUSB.getLowSpeedInEndPoint(), this.in, 1);
                // The byte is signed. The value fixes the size of channelsPresent and is never
                // read again.
                this.numberOfChannels = this.in[0];
            }
        }

        // All channels start out enabled and present.
        this.numberOfEnabledChannels = this.numberOfChannels;

        this.channelsPresent = new boolean[numberOfChannels];
        for (int i = 0; i < this.numberOfChannels; i++) {
            this.channelsPresent[i] = true;
        }
    }

    // Implementation of MultiChannelProvider
    public int getNumberOfChannels() {
        return this.numberOfChannels;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this object's state.
     */
    public boolean[] getChannelsPresent() {
        return this.channelsPresent;
    }

    public boolean isChannelPresent(int channelIndex) {
        return this.channelsPresent[channelIndex];
    }

    public int getNumberOfEnabledChannels() {
        return this.numberOfEnabledChannels;
    }

    public void setChannels(SpectrometerChannel[] channels) {
    }

    /**
     * Builds an array with one slot per present channel, or the single slot {0} when none is
     * present. Example: 3 channels all present gives {0, 1, 2}, and 0 channels gives {0}.
     */
    public int[] getChannelIndices() {
        boolean[] b = getChannelsPresent();
        int numEnabled = 0;
        for (int i = 0; i < this.numberOfChannels; i++) {
            if (b[i]) {
                numEnabled++;
            }
        }
        int numChan = numEnabled < 1 ? 1 : numEnabled;
        int[] channelIndices = new int[numChan];
        int numberFoundSoFar = 0;

        for (int i = 0; i < this.numberOfChannels; i++) {
            if (b[i]) {
                channelIndices[numberFoundSoFar] = i;
                numberFoundSoFar++;
            }
        }
        return channelIndices;
    }

    /**
     * Only the low 8 bits of index are sent, so 257 goes out as 1. No reply is read.
     */
    public void setChannelMux(int index) throws IOException {
        synchronized (this.out) {
            out[0] = ( byte ) 0xC1;
            out[1] = ( byte ) index;
            usb.bulkOut(jazUSB.getDataOutEndPoint(), out, 2);
        }
    }

    /**
     * Only the local flag changes. Nothing is sent to the device.
     */
    public void setChannelStatus(int channelIndex, boolean option) {
        this.channelsPresent[channelIndex] = option;
    }

    public void setDeepWellStatus(boolean isDeepWell) throws IOException {
        return;
    }

    public void setChannelPresent(int channelIndex, boolean isPresent) throws IOException {
        return;
    }

    /**
     * This method is not applicable for USB spectrometers. It always returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    public boolean isRotatorEnabled() {
        return false;
    }

    /**
     * This method is not applicable for USB spectrometers. It always returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    public boolean isDeepWell() {
        return false;
    }

    /**
     * This method is not applicable for USB spectrometers. It does nothing.
     *
     * @param isRotatorEnabled
     */
    public void setRotatorEnabled(boolean isRotatorEnabled) {
    }

    public boolean isInterpolationEnabled() {
        return false;
    }

    public void setInterpolationEnabled(boolean isInterpolationEnabled) {
    }

    public void addChannelListener(MultiChannelListener mcl) {
        this.listeners.add(mcl);
    }

    public void removeChannelListener(MultiChannelListener mcl) {
        this.listeners.remove(mcl);
    }

    // Implementation of GUIProvider
    public String[] getFeatureGUIClassnames() {
        return new String[]{
                this.panelPath + "." + featurePath
        };
    }

}
