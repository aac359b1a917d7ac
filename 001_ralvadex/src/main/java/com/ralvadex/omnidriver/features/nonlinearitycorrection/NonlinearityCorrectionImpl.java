/*
 * Keeps the nonlinearity correction coefficients for each channel of a spectrometer. Each channel
 * goes to its SpectrometerChannel when the spectrometer reports one, and to the local coefficients
 * array when that slot is null (a disabled channel). Disabled channels are loaded lazily from the
 * spectrometer's info entries by getDisabledChannelsCoefficients and written back by
 * setDisabledChannelsCoefficients, and only success updates the cache. The write path holds the
 * inherited in and out locks while it first updates in-memory values through
 * setNonlinearityCoefficients and then pushes each channel to the device.
 */
package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * Implementation class for the Nonlinearity Correction feature.
 *  
 * @see NonlinearityCorrectionGUIProvider
 */
public class NonlinearityCorrectionImpl extends USBFeature implements NonlinearityCorrectionGUIProvider
{
	private Spectrometer spectrometer=null;
	private int numChannels = 0;

	/**
	 * One slot per channel, sized once at construction; a slot is used only for disabled channels
	 * and stays null until it is loaded or set.
	 */
	private Coefficients[] coefficients = null;
	protected String featurePath = "nonlinearitycorrection.NonlinearityCorrectionPanel";

	public NonlinearityCorrectionImpl(USBInterface usbInt,Spectrometer s) 
	{
		super(usbInt);
		this.spectrometer = s;
		this.numChannels = this.spectrometer.getNumberOfChannels();
		
		this.coefficients = new Coefficients[ this.numChannels ];
	}

	/**
	 * Enabled channels get a fresh copy of the channel's coefficients, and disabled channels are
	 * loaded only if not yet cached. The returned array is a shallow clone, so replacing its
	 * entries leaves the cache alone, but the Coefficients objects inside are shared.
	 */
	public Coefficients[] readNonlinearityCoefficientsFromSpectrometer()
	{
		final SpectrometerChannel channels[] = this.spectrometer.getChannels();

		for( int i=0; i<this.numChannels; i++ ) 
		{
			if( null != channels && null != channels[i] )
			{
				// The IOException is only printed, so the copy below uses whatever coefficients
				// the channel holds after the call.
				try {this.spectrometer.getCoefficientsFromSpectrometer();}
				catch (IOException e) {	e.printStackTrace();}
				this.coefficients[i]=new Coefficients(channels[i].getCoefficients());
			} else {
				// channel's disabled, save in local structure
				if( null == this.coefficients[i] )
					getDisabledChannelsCoefficients( i );
			}
		}
		// A disabled channel whose read failed gets zeroed coefficients that are not cached, so a
		// later read tries again.
		Coefficients retval[] = this.coefficients.clone();
		for( int i=0; i<this.numChannels; i++ )
			if( null == retval[i] ) retval[i] = new Coefficients();
		return retval;
	}

	/**
	 * c is expected to hold one entry per channel. The loop stops at the first disabled channel
	 * whose write fails, so later channels are not pushed to the device.
	 */
	public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] c) throws IOException
	{
		final SpectrometerChannel channels[] = this.spectrometer.getChannels();

		// prevent threads from interrupting a command & response packet pair
		synchronized( in )
		{
			synchronized( out )
			{
				// In-memory values change before any device write, so a failure below leaves
				// enabled channels updated in memory.
				this.setNonlinearityCoefficients(c);
			
				for( int i=0; i<this.numChannels; i++ )
				{
					if( null != channels && null != channels[i] )
					{
						channels[i].setNonlinearityCoefficients();
						channels[i].setSpectrometerChannelInfoCoefficients(c[i]);
					} else { // channel's disabled, save in local structure
						try {
							// On success the cache holds the caller's c[i] object itself,
							// replacing the copy stored by setNonlinearityCoefficients above.
							this.setDisabledChannelsCoefficients(i, c[i]);
						} catch (IOException io) {
							// the device does not hold the values set above
							this.coefficients[i] = null;
							throw io;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the live objects with no device I/O; a disabled channel that was never loaded or set
	 * yields null here.
	 */
	public Coefficients[] getNonlinearityCoefficients() 
	{
		final SpectrometerChannel channels[] = this.spectrometer.getChannels();
		Coefficients c[] = new Coefficients[ this.numChannels ];
		for( int i=0; i<this.numChannels; i++ )
		{
			if( null != channels && null != channels[i] )
				c[i] = channels[i].getCoefficients();
			else
				c[i] = this.coefficients[i]; // channel's disabled, use local structure
		}
		
		return c;
	}
	
	/**
	 * Copies each entry so that later edits by the caller don't reach stored values; nothing is
	 * sent to the device.
	 */
	public void setNonlinearityCoefficients( Coefficients[] c )
	{
		Coefficients temp[] = new Coefficients[ c.length ];

		final SpectrometerChannel channels[] = this.spectrometer.getChannels();

		for(int i=0; i<c.length; i++)
		{
			temp[i] = new Coefficients(c[i]);
			if( null != channels && null != channels[i] )
			{
				channels[i].setCoefficients(temp[i]);
				channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);
			}
			else
				this.coefficients[i]=temp[i];
		}
	}
	
	/**
	 * Returns null when the index is past the channel array.
	 */
	public double[] getNonlinearityCoefficientsSingleChannel( int channelIndex )
	{
		final SpectrometerChannel channels[] = this.spectrometer.getChannels();

		if( null != channels && channelIndex >= channels.length )
			return null;

		// A disabled channel with nothing cached is read from the device. If that read hits an
		// IOException, the partly filled values are returned but not cached.
		if( (null == channels || null == channels[channelIndex]) && null == this.coefficients[channelIndex] )
			return getDisabledChannelsCoefficients( channelIndex ).getNlCoefficients();

		double nl[];
		if( null == channels )
			nl = this.coefficients[channelIndex].getNlCoefficients();
		else if ( null == channels[channelIndex] )
			nl = this.coefficients[channelIndex].getNlCoefficients();
		else
			nl = channels[channelIndex].getCoefficients().getNlCoefficients();
		return nl;
	}

	/**
	 * An enabled channel's Coefficients is edited in place and then pushed to the channel info. A
	 * disabled channel changes only in the cache and reaches the device only through
	 * writeNonlinearityCoefficientsToSpectrometer.
	 */
	public void setNonlinearityCoefficientsSingleChannel(double[] nl, int channelIndex)
	{
		final SpectrometerChannel channels[] = this.spectrometer.getChannels();

		if( null != channels && channelIndex >= channels.length )
			return;

		if( null != channels && null != channels[channelIndex] )
		{
			channels[channelIndex].getCoefficients().setNlCoefficients(nl);
			channels[channelIndex].setSpectrometerChannelInfoCoefficients(channels[channelIndex].getCoefficients());
		} else {
			if( null == this.coefficients[channelIndex] )
				this.coefficients[channelIndex] = getDisabledChannelsCoefficients( channelIndex );
			// If the load above failed with an IOException, the slot is still null here.
			this.coefficients[channelIndex].setNlCoefficients(nl);
		}
	}

	/**
	 * Read all nonlinearity coefficients for the specified
	 * DISABLED channel's nonlinearity coefficients from 
	 * the spectrometer's infoElements
	 */
	private Coefficients getDisabledChannelsCoefficients( int channelIndex )
	{
		// A new object on each call, so a failed read never alters a cached entry.
		Coefficients c = new Coefficients();
		try
		{
			try 
			{
				// Entries 6 to 13 hold coefficients 0 to 7 and entry 14 the order, the same layout
				// setDisabledChannelsCoefficients writes.
				c.setNlCoef0( Double.parseDouble(this.spectrometer.getInfo(6 )));
				c.setNlCoef1( Double.parseDouble(this.spectrometer.getInfo(7 )));
				c.setNlCoef2( Double.parseDouble(this.spectrometer.getInfo(8 )));
				c.setNlCoef3( Double.parseDouble(this.spectrometer.getInfo(9 )));
				c.setNlCoef4( Double.parseDouble(this.spectrometer.getInfo(10)));
				c.setNlCoef5( Double.parseDouble(this.spectrometer.getInfo(11)));
				c.setNlCoef6( Double.parseDouble(this.spectrometer.getInfo(12)));
				c.setNlCoef7( Double.parseDouble(this.spectrometer.getInfo(13)));
				c.setNlOrder( Integer.parseInt(  this.spectrometer.getInfo(14)));
			} 
			catch (NumberFormatException nfe)
			{
				// Any non-numeric entry zeroes every value, and unlike an IOException this zeroed
				// result is still cached below.
				logger.warning("ERROR: cannot read nonlinearity coefficients from spectrometer. Setting to zero.");
				c.setNlCoef0( 0f );
				c.setNlCoef1( 0f );
				c.setNlCoef2( 0f );
				c.setNlCoef3( 0f );
				c.setNlCoef4( 0f );
				c.setNlCoef5( 0f );
				c.setNlCoef6( 0f );
				c.setNlCoef7( 0f );
				c.setNlOrder( 0 );
			}
		} catch (IOException io) {
			// On an I/O error, values set before the failure are kept and the rest stay as new
			// Coefficients() left them; they are returned but not saved, so a later read tries
			// again.
			logger.warning("Error getting disabled channel's coefficients.");
			return c;
		}
		// save in local structure, it's a disabled channel
		this.coefficients[channelIndex]=c;
		return c;
	}

	/**
	 * Write  all nonlinearity coefficients for the specified
	 * DISABLED channel's nonlinearity coefficients
	 * to the spectrometer's infoElements
	 */
	private void setDisabledChannelsCoefficients( int channelIndex, Coefficients c ) throws IOException
	{
		try 
		{
			// Same base index the reader starts from, so a written set reads back in the same
			// order.
			final int disabledChannelsNonlinearityCoefIdxOffset = 6;
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset,Double.toString(c.getNlCoef0()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+1,Double.toString(c.getNlCoef1()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+2,Double.toString(c.getNlCoef2()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+3,Double.toString(c.getNlCoef3()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+4,Double.toString(c.getNlCoef4()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+5,Double.toString(c.getNlCoef5()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+6,Double.toString(c.getNlCoef6()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+7,Double.toString(c.getNlCoef7()));
			this.spectrometer.setInfo(disabledChannelsNonlinearityCoefIdxOffset+8,Integer.toString(c.getNlOrder()));
		} catch (IOException io) {
			logger.warning("Error writing disabled channel's coefficients.");
			// The cache is not updated on failure, so the slot keeps its previous value.
			throw io;
		}
		// save in local structure, it's a disabled channel
		this.coefficients[channelIndex]=c;
		return;
	}

	private SpectrometerChannel[] getChannels()
	{
		final SpectrometerChannel channels[] = this.spectrometer.getChannels();
		return channels;
	}
	
	/**
	 * Gets the GUI class name of this feature.
	 */
	public String [] getFeatureGUIClassnames()
	{
		// Built from the inherited panelPath and this class's featurePath.
		return new String [] { panelPath + "." + featurePath }; 
	}
}
