package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * The implementation of a StrayLightCorrectionGUIProvider.
 *
 * @see USBFeature
 * @see StrayLightCorrectionGUIProvider
 */
public class StrayLightCorrectionImpl extends USBFeature implements StrayLightCorrectionGUIProvider {
	/** The spectrometer that has loaded this feature */
	private Spectrometer spectrometer = null;
	
	/** The coefficients for the different channels */
	private Coefficients [] coefficients = null;
	
	/** True for a channel whose last read of the spectrometer info failed */
	private boolean [] infoReadFailed = null;
	
	/** The number of channels on this spectrometer */
	private int numChannels = 0;
	
    /** The class path for the corresponding panel for this feature */
    protected String featurePath = "straylightcorrection.StrayLightCorrectionPanel";

    /**
	 * Constructs a StrayLightCorrectionImpl object with the specified USB
	 * communication interface.
	 *
	 * @param usbInt The USBInterface that this feature should communicate with
	 * @param s The spectrometer this is a part of
	 */
	public StrayLightCorrectionImpl(USBInterface usbInt, Spectrometer s) {
		super(usbInt);
		
		spectrometer = s;
		// The array is sized once here. Every loop uses numChannels, so channel arrays and arrays
		// passed in must have at least this many entries.
		numChannels = spectrometer.getNumberOfChannels();
		coefficients = new Coefficients[numChannels];
		infoReadFailed = new boolean[numChannels];
	}

	/**
	 * Returns the Coefficients for all the channels, if each channel from the 
	 * spectrometer has a non null Coefficients value use that otherwise use 
	 * the local one.
	 * 
	 * Each channel from the spectrometer has a non null Coefficients value if 
	 * the spectrometer is present and the non null coefficients are used. 
	 * If the spectrometer is not present (typical of disabled channels) and
	 * no local value exists yet, the stray light coefficient is read from
	 * the spectrometer info.
	 * 
	 * @return The array of Coefficients associated with each channel
	 */
	public Coefficients [] readStrayLightCorrectionCoefficientFromSpectrometer() {
		// A present channel always wins, and its coefficients are rebuilt on every call. For an
		// absent channel the local entry is kept once set, so info slot 5 is read again only
		// while earlier reads have failed.
		SpectrometerChannel channels[] = spectrometer.getChannels();
		
		for (int i=0; i<numChannels; ++i) {
			if ( (channels != null) && (null != channels[i]) ) {
				coefficients[i] = new Coefficients( channels[i].getCoefficients() );
			}
			else if ((null == coefficients[i]) || infoReadFailed[i]) {
				// The helper also stores its result in coefficients[i]. This assignment then
				// replaces it with a new Coefficients built from that result.
				coefficients[i] = new Coefficients( getDisabledChannelsCoefficients(i) );
			}
		}
		
		// Returns the internal array, so changes by the caller affect later reads.
		return coefficients;
	}
	
	/**
	 * Saves the coefficients to the spectrometer.
	 *
	 * @param	c	the Coefficients to write
	 */
	public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c) throws java.io.IOException {
		SpectrometerChannel channels[] = spectrometer.getChannels();

		// Locks both shared buffers so these writes cannot interleave with other traffic through
		// this feature.
		synchronized(in) {
		    synchronized(out){ 		
		    	// In-memory values are updated first, then each channel is persisted. Present
		    	// channels go to their own info, and absent ones go to info slot 5.
		    	setStrayLightCorrectionCoefficient(c);
		        for (int i=0; i<numChannels; ++i) {
		        	if ( (channels != null) && (null != channels[i]) ) {
					    channels[i].setStrayLightCorrection();
					    channels[i].setSpectrometerChannelInfoCoefficients(c[i]);
		        	}
		        	else {
		        		setDisabledChannelsCoefficients(i, c[i]);
		        	}
		        }
		    }
		}
	}
	
	/**
	 * Get the current Coefficients.
	 *
	 * @return	the Coefficients array to return matching the input array
	 */
	public Coefficients[] getStrayLightCorrectionCoefficient() {
		// Entries for present channels may be stale until
		// readStrayLightCorrectionCoefficientFromSpectrometer is called again.
		return coefficients;
	}

	/**
	 * Sets the Coefficients array for the spectrometer. If the spectrometer 
	 * has non null coefficients for a given channel, set those, otherwise
	 * set the local one.
	 *
	 * @param	c	the Coefficients to be used
	 */
	public void setStrayLightCorrectionCoefficient(Coefficients[] c) {
		Coefficients[] temp = new Coefficients[c.length];
		SpectrometerChannel channels[] = spectrometer.getChannels();
		// Loops over c.length, not numChannels.
		for(int i=0; i<c.length; i++) {	
			temp[i] = new Coefficients(c[i]);
			if ( (channels != null) && (null != channels[i]) ) {
				// The same new object becomes both the channel's coefficients and its stored info.
				channels[i].setCoefficients(temp[i]);
				channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);
			}
			else {
				coefficients[i] = temp[i];
				infoReadFailed[i] = false;
			}
		}
	}
	
	/**
	 * Get the stray light factor value in image count units for the
	 * given channel.
	 *
	 * @return  the stray light value in counts units
	 */
	public double getStrayLight(int channel) {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		double sl;
		// channel must be below numChannels. For an absent channel, its local entry must be set
		// first by a read or set call, or this throws NullPointerException.
		if ( (channels != null) && (null != channels[channel]) ) {
			sl = channels[channel].getCoefficients().getStrayLight();
		}
		else {
			sl = coefficients[channel].getStrayLight();
		}
		return sl;
	}

	/**
	 * Get the unitless stray light factor for the current mode value.
	 *
	 * @return	the stray light factor
	 */
	public double getStrayLightSlope(int channel) {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		double sl;
		if ( (channels != null) && (null != channels[channel]) ) {
			sl = channels[channel].getCoefficients().getStrayLightSlope();
		}
		else {
			sl = coefficients[channel].getStrayLightSlope();
		}
		return sl;
	}

	/**
	 * Set the stray light correction value.
	 *
	 * @param sl  the stray light correction value
	 */
	public void setStrayLight(double sl, int channel) {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		if ( (channels != null) && (null != channels[channel]) ) {
			// Changes the channel's own object, then persists it to the channel info. For absent
			// channels only the local object changes until
			// writeStrayLightCoefficientToSpectrometer is called.
			channels[channel].getCoefficients().setStrayLight(sl);
			channels[channel].setSpectrometerChannelInfoCoefficients( channels[channel].getCoefficients() );
		}
		else {
			coefficients[channel].setStrayLight(sl);
			infoReadFailed[channel] = false;
		}
	}

	/**
	 * Set the stray light correction value and the slope.
	 *
	 * @param intercept The intercept of the stray light result
	 * @param slope	The slope of the corrected result
	 */
	public void setStrayLight(double intercept, double slope, int channel) {
		SpectrometerChannel channels[] = spectrometer.getChannels();
		if ( (channels != null) && (null != channels[channel]) ) {
			channels[channel].getCoefficients().setStrayLight(intercept, slope);
			channels[channel].setSpectrometerChannelInfoCoefficients( channels[channel].getCoefficients() );
		}
		else {
			coefficients[channel].setStrayLight(intercept, slope);
			infoReadFailed[channel] = false;
		}
	}
	
	/**
	 * Get the coefficients for a disabled channel.
	 * 
	 * @param channelIndex The channel number.
	 * 
	 * @return The associated coefficients.
	 */
	private Coefficients getDisabledChannelsCoefficients(int channelIndex) {
		Coefficients c = new Coefficients();
		infoReadFailed[channelIndex] = false;
		
		// On IOException the result keeps the defaults of the no-arg constructor. On unparsable
		// text the stray light becomes 0.0.
		try {
			try {
				// Info slot 5 holds the stray light coefficient
				c.setStrayLight(Double.parseDouble(spectrometer.getInfo(5)));
			} catch (NumberFormatException nfe) {
				logger.info("ERROR: cannot read stray light coefficient from spectrometer. Setting to zero.");
				// Reads the slot a second time, and an IOException here lands in the outer catch.
				logger.info("Value was [" + spectrometer.getInfo(5) + "]");
				c.setStrayLight( 0.0 );
			}
		} catch (java.io.IOException io) {
			logger.warning("Error getting disabled channel's coefficients.");
			infoReadFailed[channelIndex] = true;
		}
		// Stored even when reading failed; the failure is noted so later reads retry.
		coefficients[channelIndex] = c;
		
		return c;
	}
	
	/**
	 * Set the disabled channel's coefficients.
	 * 
	 * @param channelIndex The channel number.
	 * @param c The coefficients.
	 */
	private void setDisabledChannelsCoefficients(int channelIndex, Coefficients c) throws java.io.IOException {
		try {
			// Only the stray light value is written, not the slope. Every absent channel shares
			// slot 5, so the last one written wins.
			spectrometer.setInfo(5, Double.toString(c.getStrayLight()));
		} catch (java.io.IOException io) {
			logger.warning("Error writing disabled channel's coefficients.");
			throw io;
		} finally {
			// Keeps the caller's object itself, so later edits to it show up here.
			coefficients[channelIndex] = c;
		}
	}

	/**
	 * Returns the class name of the panel to display the GUI for this feature.
	 *
	 * @return  The array of class names that are used to instantiate other
	 * classes.
	 */
	public String [] getFeatureGUIClassnames(){
	    return new String[]{panelPath + "." + featurePath};
	}

	//ExternMethod
	private static String __extern__ =
	  "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\nreadStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLight,(I)D\ngetStrayLightSlope,(I)D\nsetStrayLight,(DI)V\nsetStrayLight,(DDI)V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}

// ExternEnd
