/*
 * Provides the multichannel interface for a Jaz network, delegating only the channel count and mux
 * selection to the JazNetwork. The constructor reads the channel count once and marks every
 * channel present and enabled. Deep-well, rotator, interpolation and channel-presence settings are
 * fixed: their setters do nothing and their getters return false. Listeners are kept in a Vector
 * that is only added to and removed from.
 */
package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;

import java.io.IOException;
import java.util.Vector;

public class MultiChannelImpl_JazNetwork implements MultiChannelGUIProvider {
	
    // Name of the panel for the GUI.
    //
    protected String featurePath = "multichannelprovider.MultiChannelPanel";
    
    // The jaz network.
    //
    protected JazNetwork jazNetwork;
    
    // The listeners to the jaz network object.
    //
    private Vector listeners = new Vector();
    
    // The number of spectrometer channels
    //
    protected int numberOfChannels;
    
    // The number of enabled channels
    //
    protected int numberOfEnabledChannels;

    // Whether each channel is present
    //
    protected boolean [] channelsPresent;
    
    // Path to the panel for GUI.
    //
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
    
	public MultiChannelImpl_JazNetwork(JazNetwork jaz) throws IOException {
		jazNetwork = jaz;
		numberOfChannels = jaz.readNumberOfChannels();
		// Starts equal to the channel count; no method here changes it, so setChannelStatus leaves
		// it unchanged.
		numberOfEnabledChannels = numberOfChannels;
		channelsPresent = new boolean [numberOfChannels];
		
		for (int index=0; index<numberOfChannels; index++) {
			channelsPresent[index] = true;
		}
	}
	
	public int getNumberOfChannels() {
		return numberOfChannels;
	}

	public void setChannels(SpectrometerChannel[] channels) {	
		// Do nothing.
	}

	public boolean[] getChannelsPresent() {
		return channelsPresent;
	}

	public boolean isChannelPresent(int index) {
		// No range check: an index outside 0 to numberOfChannels - 1 throws
		// ArrayIndexOutOfBoundsException.
		return channelsPresent[index];
	}

	public int getNumberOfEnabledChannels() {
		return numberOfEnabledChannels;
	}

	public int[] getChannelIndices() {
		
		// The number of enabled channels may be zero
		//
	    boolean[] b = getChannelsPresent();
	    int numIndicies = 0;
	    for (int i=0; i<numberOfChannels; i++) {
	    	if (b[i]) {
	    		numIndicies++;
	    	}
	    }
	    // With no channel present the array still has one slot, left at 0, so the result is {0};
	    // presence {true, true, false} gives {0, 1}.
	    if (numIndicies < 1) {
	    	numIndicies = 1;
	    }
	    
	    int[] indices = new int [numIndicies];
	    int j = 0;
	    
	    for (int i=0; i<numberOfChannels; i++) {
	    	if (b[i]) {
	    		indices[j] = i;
	    		j++;
	    	}
	    }
	    
		return indices;
	}

	public void setChannelMux(int index) throws IOException {
		// The index goes to the network without a range check.
		jazNetwork.writeChannelMux(index);
	}

	public void setChannelStatus(int index, boolean status) {
		channelsPresent[index] = status;
	}

	public void setDeepWellStatus(boolean status) throws IOException {
		// Do Nothing.
	}

	public void setChannelPresent(int index, boolean present) throws IOException {
		// Do Nothing.
	}

	public boolean isRotatorEnabled() {
		return false;
	}

	public boolean isDeepWell() {
		return false;
	}

	public void setRotatorEnabled(boolean enabled) {
		// Do Nothing.
	}

	public boolean isInterpolationEnabled() {
		return false;
	}

	public void setInterpolationEnabled(boolean enabled) {
		// Do Nothing.
	}

	public void addChannelListener(MultiChannelListener listener) {
		listeners.add(listener);
	}

	public void removeChannelListener(MultiChannelListener listener) {
		listeners.remove(listener);
	}

	public String[] getFeatureGUIClassnames() {
		return new String[] {panelPath + "." + featurePath};
	}

}
