/*
 * Tracks which of up to eight channels of an ADC1000USB spectrometer are present and enabled, and
 * drives the channel multiplexer over USB. Presence changes go through setChannelPresent, which
 * reads the channel bit vector stored as decimal text in a spectrometer info slot, updates that
 * vector, the spectrometer's channel array and the local multiChannels array, then notifies
 * registered listeners. The rotator and interpolation switches end in fixNumberOfPixels, which
 * asks each enabled channel to recompute its pixel count. The deep-well flag is cached here and
 * refreshed from the spectrometer whenever setChannels runs.
 */
package com.ralvadex.omnidriver.features.multichannelprovider;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000Channel;
import com.ralvadex.omnidriver.spectrometer.adc1000usb.ADC1000USB;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ArrayList;

public class MultiChannelImpl extends USBFeature
	implements MultiChannelGUIProvider {
	
	// The ADC1000USB spectrometer.
	//
	private ADC1000USB spectrometer;

	// Info byte location of channel bit vector.
	//
	private final int CHANNELS_ENABLED = 1;
	
	// Info byte location of deep well presence
	//
	private final int DW_INFO_SLOT = 42;
	
	/**
	 * When true, setChannelMux clears it after sending a mux command, and setChannelsEnabled
	 * refreshes pixel counts.
	 */
	private boolean rotatorEnabled = false;

	/**
	 * Only compared and stored here; a change triggers fixNumberOfPixels.
	 */
	private boolean interpolationEnabled = false;
	
	// Array indicating which of the 8 channels are present.
	//
	private boolean [] channelsPresent;

	// Number of enabled channels.
	//
	private int numberOfEnabledChannels = 0;

	/**
	 * Created as an ADC1000Channel array, so every stored entry must be an ADC1000Channel or the
	 * store throws ArrayStoreException; the count and pixel loops cast each entry to that type.
	 */
	private SpectrometerChannel[] multiChannels;

    // The number of possible channels on a ADC1000USB
    //
    private int numberOfChannels = 0;

    // deep well
    private boolean deepWell;

	/**
	 * Constructor
	 */

	public MultiChannelImpl(USBInterface usbInt, ADC1000USB s, int numChans) {
		super(usbInt);
		spectrometer = s;
	    numberOfChannels = numChans;
		// All channels start as not present; presence is set later through setChannelStatus or
		// setChannelPresent.
		channelsPresent = new boolean[numberOfChannels];
		multiChannels = new ADC1000Channel[numberOfChannels];
	}
	
// CHANNELPROVIDER METHODS ****************************************************
	//
	public int getNumberOfChannels (){
		return numberOfChannels;
	}

	public void setChannels(SpectrometerChannel[] chans) {
		
		if(multiChannels.length != numberOfChannels) {
			multiChannels = new ADC1000Channel[numberOfChannels];
		}
		// A length mismatch replaces the input with an array of nulls, so every slot of
		// multiChannels is cleared rather than partly copied.
		if(chans.length != numberOfChannels) {
			System.out.println("Something is wrong here...");
			chans = new ADC1000Channel[numberOfChannels];
		}
		for(int i = 0; i < numberOfChannels; i++) {
			multiChannels[i] = chans[i];
		}
		// deepWell is read from the spectrometer here and set by setDeepWellStatus; isDeepWell
		// returns this cached copy.
		deepWell = spectrometer.isDeepWell();
	}
	
	public boolean[] getChannelsPresent() {
		// Returns the internal array itself, so writes by a caller change this object's presence
		// state.
		return channelsPresent;
	}

	/**
	 * Set individual channel presence.
	 */

	public void setChannelStatus(int index, boolean status) {
		// No range check: an index outside the array throws ArrayIndexOutOfBoundsException, unlike
		// isChannelPresent, which returns false.
		channelsPresent[index] = status;
	}

	public boolean isChannelPresent(int index) {
		if (isChannelValid(index)) {
			return channelsPresent[index];
		}
		
		return false;
	}
	
	public int getNumberOfEnabledChannels() {
		// The count is recomputed on each call from the non-null, enabled entries of multiChannels
		// rather than kept up to date by the add and remove paths.
		setChannelsEnabled();
		return numberOfEnabledChannels;
	}

	/**
	 * Set the channel mux to switch the sace path to each channel. Does
	 * not check for fiber optic presence.
	 */
	
	public void setChannelMux(int index) throws IOException {
		// Locking the shared out buffer keeps another command from overwriting bytes 0 to 2 before
		// bulkOut sends them.
		synchronized (out) {
			// An index outside 0 to 7 does nothing and sends no command.
			if (isChannelValid(index)) {
				// The channel index is sent as a 16-bit value, low byte first; index 3 gives the
				// bytes 11, 3, 0.
				int bitVector = index;
				
				out[0] = 11;
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bitVector));
				out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bitVector));
	
				usb.bulkOut(spectrometer.getEndpoint(0), out, 3);
				
			    // A mux selection turns the rotator flag off here, and pixel counts are then
			    // refreshed for the non-rotator case.
			    if (rotatorEnabled) {
					rotatorEnabled = false;    
				    fixNumberOfPixels();
			    }
				logger.fine("Channel set to: " + index);
			}
		}
	}

	public void setChannelPresent(int index, boolean present) throws IOException {
		
		if (!isChannelValid(index)) {
			logger.warning("Channel is not valid.");
			return;
		}
		// Asking for the state a channel already has returns early, so no info write and no
		// listener event happen.
		if (channelsPresent[index] == present) {
			logger.warning("Channel " + index + " is already present.");
			return;
		}
		
		// The info slot holds the enabled-channel bit vector as decimal text; non-numeric text
		// makes parseInt throw NumberFormatException.
		int channelVector = Integer.parseInt(spectrometer.getInfo(CHANNELS_ENABLED));
		
		if (present) {
			addChannel(index, channelVector);
			// Listeners are told only after the bit vector and both channel arrays have been
			// updated.
			fireChannelListenerAddChannel(index);
		} else {
			removeChannel(index, channelVector);
			fireChannelListenerRemoveChannel(index);
		}
	}
	
	private void addChannel(int index, int channelVector) throws IOException {

		channelsPresent[index] = true;
		// Sets the channel's bit: a stored vector of 1 with index 2 becomes 1 | 4 = 5, written
		// back as "5".
		channelVector |= 1 << index;
		spectrometer.setInfo(CHANNELS_ENABLED, Integer.toString(channelVector));
		
		// The new channel is stored in both the spectrometer's channel array and multiChannels,
		// then loads its coefficients and metadata before being enabled.
		spectrometer.channels[index] = new ADC1000Channel(spectrometer, spectrometer.getNewCoefficients(index), index);
		ADC1000Channel c = (ADC1000Channel)spectrometer.channels[index];
		multiChannels[index] = c;
		
		c.getCoefficients();
		c.generateMetadata(spectrometer.getSpectrumBase(), index);
		
		c.setEnabled(true);
	}
	
	private void addMasterChannel() throws IOException {

		this.numberOfEnabledChannels++;
		channelsPresent[0] = true;
		
		ADC1000Channel c = new ADC1000Channel(spectrometer, spectrometer.getNewCoefficients(0), 0);
		c.getCoefficients();
		c.setEnabled(true);
	}
	
	private void removeChannel(int index, int channelVector) throws IOException {
		
		channelsPresent[index] = false;
		// Clears the channel's bit and keeps only the low eight bits, one per channel: 5 with
		// index 2 becomes 5 & ~4 = 1.
		channelVector &= ~(1 << index);
		channelVector &= 0xFF;
		spectrometer.setInfo(CHANNELS_ENABLED, Integer.toString(channelVector));
		// Both arrays drop the channel, so the enabled count and pixel loops skip it.
		spectrometer.channels[index] = null;
		multiChannels[index] = null;
	}
	
	public void setDeepWellStatus(boolean present) throws IOException {
		
		if (present) {
			// Deep-well presence is stored in its info slot as 255 for present and 0 for absent.
			spectrometer.setInfo(DW_INFO_SLOT, Integer.toString(255));
		} else {
			spectrometer.setInfo(DW_INFO_SLOT, Integer.toString(0));
		}
		
        spectrometer.setDeepWell(present);
        deepWell = present;
        // Metadata of every non-null spectrometer channel is regenerated after the flag has
        // changed on the spectrometer and in the cache.
        SpectrometerChannel[] c = spectrometer.getChannels();
        for(int i = 0; i < c.length; i++) {
        	if(c[i] != null) {
        		c[i].generateMetadata(spectrometer.getSpectrumBase(), i);
        	}
        }
	}
	
	public int[] getChannelIndices() {
		// The array is sized from the count of present channels, with a minimum of one. With no
		// channels present the result is {0}.
		int numIndicies = 0;
		for(int i = 0; i < numberOfChannels; i++) {
			if(channelsPresent[i]) {
				numIndicies++;
			}
		}
		if(numIndicies < 1) {
	        numIndicies = 1;
	    }
	    int[] indices = new int[numIndicies];
	    boolean[] b = getChannelsPresent();
	    int j = 0;
	    // Fills indices in ascending order; presence {true, false, true} gives {0, 2}.
	    for(int i = 0; i < numberOfChannels; i++) {
	        if(b[i]) {
	       	  indices[j] = i;
	       	  j++;
	        }
	    }
	
	    return indices;
	}

	private void setChannelsEnabled() {
		// Counts non-null, enabled entries; with the rotator on it also refreshes each enabled
		// channel's pixel count.
		numberOfEnabledChannels = 0;
		for (int i=0; i<numberOfChannels; i++) {
			if(multiChannels != null) {
				ADC1000Channel c = (ADC1000Channel)multiChannels[i];
				if((c != null) && (c.isEnabled())) {
					numberOfEnabledChannels++;
				}
			}
		}
		
		if (rotatorEnabled) {
			fixNumberOfPixels();
		}
	}
	
/**
 *  USR defined methods.
 */
	public boolean isDeepWell () {
		return deepWell;
	}

	public boolean isRotatorEnabled() {
		return rotatorEnabled;
	}
	
	public void setRotatorEnabled (boolean rotatorEnabled) {
		// An unchanged value returns early, so pixel counts are refreshed only on a real switch.
		if (this.rotatorEnabled == rotatorEnabled) {
			return;
		}
		
		this.rotatorEnabled = rotatorEnabled;
		fixNumberOfPixels();
	}
	
	public boolean isInterpolationEnabled () {
		return interpolationEnabled;
	}
	
	public void setInterpolationEnabled (boolean interpolationEnabled) {
		if ( this.interpolationEnabled == interpolationEnabled) {
			return;
		}
		
		this.interpolationEnabled = interpolationEnabled;
		fixNumberOfPixels();
	}

	protected void fixNumberOfPixels() {
		
		// In either mode each non-null, enabled channel recomputes its own pixel count.
		if (rotatorEnabled) {
			int bitVector = 0x80; // MSB designates rotator mode
			for (int i = 0; i < numberOfChannels; i++) {
				ADC1000Channel c = (ADC1000Channel)multiChannels[i];
				if((c != null) && (c.isEnabled())) {
					bitVector |= 1 << i;
		            ADC1000Channel channel = (ADC1000Channel)multiChannels[i];
					channel.fixNumberOfPixels();
				}
			}
		} else {
			for (int i = 0; i < numberOfChannels; i++) {
				ADC1000Channel c = (ADC1000Channel)multiChannels[i];
				if((c != null) && (c.isEnabled())) {
		            ADC1000Channel channel = (ADC1000Channel)multiChannels[i];
					channel.fixNumberOfPixels();
				}
			}
		}
	}
	
	/**
	 * Checks if the channel number is valid (0 through 7).
	 */
	
	private boolean isChannelValid(int channel) {
		
		// The range is fixed at 0 to 7 and is not tied to numberOfChannels.
		if (channel>7 || channel<0) {
			return false;
		}
		return true;
	}
	
// *****************************************************************************
// INTERFACE OBJECT (GUIProvider) METHODS **************************************
//
	protected String featurePath = "multichannelprovider.MultiChannelPanel";
	
	public String[] getFeatureGUIClassnames() {
		// Returns one class name built by joining panelPath and featurePath with a dot.
		return new String[] {panelPath + "." + featurePath};
	}

// *****************************************************************************
// FEATURE SPECIFIC METHODS ****************************************************
//
	/**
	 * Listener mechanism
	 */
	protected transient ArrayList channelListenerList;

	public synchronized void addChannelListener(MultiChannelListener listener) {
		// The list is created on the first registration; until then removals and fires do nothing.
		if (channelListenerList == null) {
			channelListenerList = new java.util.ArrayList();
		}
		channelListenerList.add(listener);
	}

	public synchronized void removeChannelListener(MultiChannelListener listener) {
		if (channelListenerList != null) {
			channelListenerList.remove(listener);
		}
	}

	/**
	 * Runs under this object's lock and calls listeners in registration order; an IOException from
	 * one listener stops the rest from being called.
	 */
	protected synchronized void fireChannelListenerAddChannel(int event) throws IOException {
		if (channelListenerList != null) {
			for (int i = 0; i < channelListenerList.size(); i++) {
				((MultiChannelListener) channelListenerList.get(i)).addChannel(event);
			}
		}
	}

	protected synchronized void fireChannelListenerRemoveChannel(int event) throws IOException {
		if (channelListenerList != null) {
			for (int i = 0; i < channelListenerList.size(); i++) {
				((MultiChannelListener) channelListenerList.get(i)).removeChannel(event);
			}
		}
	}
}
