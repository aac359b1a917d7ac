/*
 * Keeps one stray light coefficient set per spectrometer channel and moves it between the
 * application, the channel objects and the device. A channel with a SpectrometerChannel object
 * keeps its coefficients there. A channel whose entry is null uses the local coefficients array
 * and is read from and written to info slot 5 as decimal text. The coefficients and infoReadFailed
 * arrays are shared by all methods and indexed by channel. infoReadFailed makes a read call retry
 * slot 5 after an IOException until a read succeeds or a caller sets a value.
 */
package com.ralvadex.omnidriver.features.straylightcorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * This concrete implemenation of StrayLightCorrection is for a simple
 * linear instrument.   There will be only one coefficient per channel.
 */
public class StrayLightCorrectionImpl extends USBFeature implements StrayLightCorrectionGUIProvider
{

	protected String featurePath = "straylightcorrection.StrayLightCorrectionPanel";

	private Spectrometer spectrometer = null;
	/**
	 * Holds the values for channels without a channel object; a read call also stores copies for
	 * live channels here.
	 */
	private Coefficients[] coefficients = null;
	/**
	 * True for a channel whose last slot 5 read threw IOException.
	 */
	private boolean[] infoReadFailed = null;
	private int numChannels = 0;
	

	public StrayLightCorrectionImpl(USBInterface usbInt, Spectrometer s)
	{
		super(usbInt);
		spectrometer = s;
		// Both arrays are sized once here, and every loop below indexes the channel array over
		// this same range.
		numChannels = spectrometer.getNumberOfChannels();
		coefficients = new Coefficients[numChannels];
		infoReadFailed = new boolean[numChannels];
	}


	// implement accessor methods
	public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() 
	{ 
		// Fetched on each call, so the choice between channel object and slot 5 follows the
		// current channel list.
		SpectrometerChannel[] channels = spectrometer.getChannels();

		// get coefficients from spectrometer if any are present
		for (int i=0; i<numChannels; i++)
			if (channels != null && null != channels[i])
				coefficients[i] = new Coefficients(channels[i].getCoefficients() );
			else if (null == coefficients[i] || infoReadFailed[i])
			{
				// Slot 5 is read only when nothing is cached yet or its last read failed, so later
				// calls keep the cached value.
				coefficients[i] = new Coefficients(getDisabledChannelsCoefficients(i));
			}
		// The internal array itself is returned, so a caller's changes to it alter the cache.
		return coefficients; 
	}
    
	public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c) throws IOException
	{			
		SpectrometerChannel[] channels = spectrometer.getChannels();

		// The out lock is held for the whole write, so no other code synchronized on out runs
		// between the slot 5 writes.
		synchronized(out)
		{			
			// send to feature 
			setStrayLightCorrectionCoefficient(c); 

			// and to channels in spectrometer 
			for (int i=0; i<numChannels; i++)
				if (channels != null && null != channels[i])
				{
					channels[i].setStrayLightCorrection();
					channels[i].setSpectrometerChannelInfoCoefficients(c[i]);
				}
				else 
				{
					// Writes slot 5, then caches the value. An IOException ends the loop, so later
					// channels are left unwritten even though the call above already set them in
					// memory.
					setDisabledChannelsCoefficients(i, c[i]);
				}
		}
	}
	
	public Coefficients[] getStrayLightCorrectionCoefficient() { return coefficients; }
	
	public void setStrayLightCorrectionCoefficient(Coefficients[] c) 
	{ 
		Coefficients[] temp = new Coefficients[c.length];

		SpectrometerChannel[] channels = spectrometer.getChannels();
		// Only the first c.length channels change; any others keep their values.
		for (int i=0; i<c.length; i++)
		{
			temp[i] = new Coefficients(c[i]);
			if (channels != null && null != channels[i])
			{
				channels[i].setCoefficients(temp[i]);
				channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);
			}
			else 
			{
				coefficients[i] = temp[i];
				// A value set by the caller replaces a failed read, so the next read call no
				// longer retries slot 5.
				infoReadFailed[i] = false;
			}
		}
	}

    public double getStrayLight(int channel) 
    { 
		SpectrometerChannel[] channels = spectrometer.getChannels();

		double sl;
		// channel is not range-checked; an index outside the arrays throws
		// ArrayIndexOutOfBoundsException.
		if (channels != null && null != channels[channel])
			sl = channels[channel].getCoefficients().getStrayLight();
		else
			sl = coefficients[channel].getStrayLight();
        return sl; 
    }

    public double getStrayLightSlope(int channel) 
    { 
		SpectrometerChannel[] channels = spectrometer.getChannels();

		double sl;
		// Same lookup as getStrayLight, but returns the slope term.
		if (channels != null && null != channels[channel])
			sl = channels[channel].getCoefficients().getStrayLightSlope();
		else
			sl = coefficients[channel].getStrayLightSlope();
        return sl; 
    }

	public void setStrayLight(double sl, int channel) 
	{ 
		SpectrometerChannel[] channels = spectrometer.getChannels();
		if (channels != null && null != channels[channel])
		{
			channels[channel].getCoefficients().setStrayLight(sl);
			// The channel's coefficients are changed in place and then passed back, so the channel
			// info matches them.
			channels[channel].setSpectrometerChannelInfoCoefficients(channels[channel].getCoefficients());
		}
		else 
		{
			coefficients[channel].setStrayLight(sl);
			infoReadFailed[channel] = false;
		}
	}

	public void setStrayLight(double intercept, double slope, int channel) 
	{ 
		SpectrometerChannel[] channels = spectrometer.getChannels();
		if (channels != null && null != channels[channel])
		{
			// Sets intercept and slope together. The disabled-channel path below changes only the
			// cache; slot 5 is written only by writeStrayLightCoefficientToSpectrometer.
			channels[channel].getCoefficients().setStrayLight(intercept, slope);
			channels[channel].setSpectrometerChannelInfoCoefficients(channels[channel].getCoefficients());
		}
		else 
		{
			coefficients[channel].setStrayLight(intercept, slope);
			infoReadFailed[channel] = false;
		}
	}

	/**
	 * The result is always cached, even when reading fails; the channel is then read again next
	 * time.
	 */
	private Coefficients getDisabledChannelsCoefficients(int channelIndex)
	{
		// read this channels coefficients from spectrometer (info slot 5 holds the stray light coefficient)
		Coefficients c = new Coefficients();
		// Cleared first, so a read that succeeds after earlier failures stops the retries.
		infoReadFailed[channelIndex] = false;

		try
		{
			try { 
				// Slot 5 holds text, for example "0.0125", which parses to 0.0125.
				c.setStrayLight( Double.parseDouble( spectrometer.getInfo(5) ) );
			} catch(NumberFormatException nfe) { 
				logger.warning("ERROR: cannot read stray light coefficient from spectrometer. Setting to zero.");
				// This second getInfo call reads the device again; if it throws IOException, the
				// outer catch marks the read as failed.
				logger.warning("Value was ["+spectrometer.getInfo(5) + "]");
				c.setStrayLight(0.0);
			}
			
			
		} catch (IOException io) { logger.warning("Error getting disabled channel's coefficients."); infoReadFailed[channelIndex] = true; }

		// Stored even after a failure, so the slot is non-null and holds the defaults of a new
		// Coefficients.
		coefficients[channelIndex] = c;
		return c;
	}

	private void setDisabledChannelsCoefficients(int channelIndex, Coefficients c) throws IOException
	{
		try
		{
			// Written as decimal text, the same form getDisabledChannelsCoefficients parses back.
			spectrometer.setInfo(5, Double.toString(c.getStrayLight()) );
			
		} catch (IOException io) { logger.warning("Error writing disabled channel's coefficients."); throw io; }
		
		// Reached only when the write succeeded, so the cache never holds a value the device
		// refused.
		coefficients[channelIndex] = c;
	}
     
	/** Return a 1-element String array containing the fully qualified classname of the GUI panel*/
	public String[] getFeatureGUIClassnames()
	{
		return ( new String[]{panelPath + "." + featurePath} );
	}

private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\nreadStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLight,(I)D\ngetStrayLightSlope,(I)D\nsetStrayLight,(DI)V\nsetStrayLight,(DDI)V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
