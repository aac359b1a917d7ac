package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 *  This class implements an interface called
 * 'NonlinearityCorrection'  for USB-class instruments
 * capable of correcting interpolated values by use of
 * non-linearity correction coefficients.  The interface is to
 * be implemented by a class called
 * 'NonlinearityCorrectionImpl', which extends USBFeature.
 *  <p>
 */


public class NonlinearityCorrectionImpl extends USBFeature implements NonlinearityCorrectionGUIProvider
{

	  /**
	   *  store the Spectrometer object that spawned this one
	   *
	   */
		private Spectrometer spectrometer =null;

		 /**
		   *  the number of channels this spectrometer has
		   *
		   */
		private int numChannels=0;

		 /**
		   *  the non-linearity coefficient array for this spectrometer, one entry per channel.
		   *  This parameter is used only for disabled channels! Otherwise it is
		   *  accessed from each of the SpectrometerChannel objects
		   *
		   */
		  private Coefficients coefficients[]=null;

		 /**
		   *  the name of the class implementing the GUI for this feature
		   *
		   */
		protected String featurePath =
						"nonlinearitycorrection.NonlinearityCorrectionPanel";


	public NonlinearityCorrectionImpl(USBInterface usbInt, Spectrometer s)
	{
		super(usbInt);

		spectrometer=s;

		numChannels=spectrometer.getNumberOfChannels();

		// One slot per channel, all null until a read or set fills them. The single-channel calls
		// for a disabled channel read an empty slot from the device first.
		coefficients=new Coefficients[numChannels];
	}


	 /**
	  *  Read linearity coefficients from the instrument and update coefficients
	  * array with the new values.
	  *
	  *  @return  an array of coefficient objects.  Number of coefficient objects will be equal to
	  * the number of channels this spectrometer has
	  *
	  */
	public Coefficients[] readNonlinearityCoefficientsFromSpectrometer()
	{
		SpectrometerChannel channels[]=spectrometer.getChannels();

		// Enabled channels are refreshed from the device on every call. A disabled channel is read
		// until a read succeeds and is served from the cache after that.
		for (int i=0; i<numChannels; i++)
		{
			if ( (channels!=null) && (null!=channels[i]))
			{
				// enabled channel
				  try {
						spectrometer.getCoefficientsFromSpectrometer();
				  } catch (IOException e) {e.printStackTrace(); }

				// actually update the local copy
				coefficients[i]=new Coefficients(channels[i].getCoefficients());
			}else
			{
				// disabled channel
				// only if the "local" coefficients array hasn't been updated do it now
				if (null==coefficients[i])
				{
					Coefficients d=getDisabledChannelsCoefficients(i);
					if (null!=d) coefficients[i]=new Coefficients(d);
				}
			}

		}

	    // The entries are the cached objects themselves, so changing them changes the cached state. A
	    // disabled channel whose read failed gets zeroed coefficients that are not cached, so a later
	    // read tries again.
	    Coefficients retval[]=coefficients.clone();
	    for (int i=0; i<numChannels; i++)
	        if (null==retval[i]) retval[i]=new Coefficients();
	    return (retval);
	}

	 /**
	  *  Write linearity coefficients to the instrument using constants
	  * provided in the coefficients array.
	  *
	  * @param c array of coefficients to write.  should be an array of length numChannels
	  *
	  */

	public void writeNonlinearityCoefficientsToSpectrometer(Coefficients c[]) throws IOException
	{
		SpectrometerChannel channels[]=spectrometer.getChannels();

		// Locks are taken in the order in, then out, the same order the plug-in feature uses.
		synchronized(in)
		{
			synchronized(out)
			{
				// Copies c into the channels and the local array before anything is written. c
				// must have at least numChannels entries, and no more than the channel array
				// holds.
				setNonlinearityCoefficients(c);

				for (int i=0 ; i<this.numChannels; i++)
				{

					if ( (channels!=null) && (null!=channels[i]))
					{
						// enabled channel
						channels[i].setNonlinearityCoefficients();
						channels[i].setSpectrometerChannelInfoCoefficients(c[i]);

					}else
					{
						// disabled channel
						try{
							setDisabledChannelsCoefficients(i, c[i]);
						}catch(IOException io)
						{
							coefficients[i]=null;
							throw io;
						}
					}
				}//for channels
			}//synch out
		}//synch in
	}

	/**
	 * get nonlinearity coefficients
	 *
	 */
	public Coefficients[] getNonlinearityCoefficients()
	{
		SpectrometerChannel channels[]=spectrometer.getChannels();

		Coefficients c[]=new Coefficients[this.numChannels];

		for (int i=0 ; i<this.numChannels; i++)
		{
			if ( (channels!=null) && (null!=channels[i]))
			{
				// enabled channel
				c[i]=channels[i].getCoefficients();

			}else
			{
				// disabled channel
				c[i]=this.coefficients[i];
			}
		}//for channels
		return(c);
    }


	/**
	 * set nonlinearity coefficients
	 *
	 */
	public void setNonlinearityCoefficients(Coefficients c[])
	{
		Coefficients temp[]=new Coefficients[c.length];

		SpectrometerChannel channels[]=spectrometer.getChannels();

		for (int i=0; i< c.length; i++)
		{
			// Each entry is copied, so later changes to the caller's array do not reach the stored
			// coefficients.
			temp[i]=new Coefficients(c[i]);

			if ( (channels!=null) && (null!=channels[i]))
			{
				// enabled channel
				channels[i].setCoefficients(temp[i]);
				channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);

			}else
			{
				// disabled channel
				coefficients[i]=temp[i];
			}
		}//for channels
    }

	/**
	 * retrieve the nlcoefficients for a single channel
	 *
	 * @param channelIndex the index of the channel to get the non-linearity coefficients from
	 *
	 */

	public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex)
	{
		SpectrometerChannel channels[]=spectrometer.getChannels();

		// Only the channel array length is checked. With a null channel array, an index at or
		// beyond numChannels goes straight to the local array.
		if (channels!=null && channelIndex>=channels.length )
			return(null);

		// An empty slot of a disabled channel is read from the device; zeros, not cached, if that
		// read fails.
		if ((channels==null || null==channels[channelIndex]) && null==coefficients[channelIndex]
				&& null==getDisabledChannelsCoefficients(channelIndex))
			return(new Coefficients().getNlCoefficients());

		double nl[];

		// if channels array is null
		if (channels==null)
		{
			nl= coefficients[channelIndex].getNlCoefficients();

		}else
		{
			if (null==channels[channelIndex])
			{
				nl= coefficients[channelIndex].getNlCoefficients();
			} else
			{
				nl= channels[channelIndex].getCoefficients().getNlCoefficients();
			}
		}
		return(nl);
    }

	/**
	 * set the nlcoefficients for a single channel
	 *
	 * @param nl array of non-linearity coefficients
	 * @param channelIndex the index of the channel to set the non-linearity coefficients on
	 *
	 */

	public void setNonlinearityCoefficientsSingleChannel(double nl[], int channelIndex)
	{
		SpectrometerChannel channels[]=spectrometer.getChannels();

		if (channels!=null && channelIndex>=channels.length )
					return;

		if ( (channels!=null) && (null!=channels[channelIndex]))
		{
			// enabled channel
			channels[channelIndex].getCoefficients().setNlCoefficients(nl);
			channels[channelIndex].setSpectrometerChannelInfoCoefficients(channels[channelIndex].getCoefficients());

		}else
		{
			// disabled channel; an empty slot is read from the device first
			if (null==coefficients[channelIndex] && null==getDisabledChannelsCoefficients(channelIndex))
				coefficients[channelIndex]=new Coefficients();
			coefficients[channelIndex].setNlCoefficients(nl);
		}
    }

	/*
	 * get disabled channel coefficients from spectrometer and update local copy
	 */
	private Coefficients getDisabledChannelsCoefficients(int channelIndex)
	{
		Coefficients c=new Coefficients();
		try{
			try{
				// Info slots 6 to 13 hold coefficients 0 to 7, and slot 14 holds the order.
				// setDisabledChannelsCoefficients writes the same slots.
				c.setNlCoef0(  Double.parseDouble( spectrometer.getInfo(6)));
				c.setNlCoef1(  Double.parseDouble( spectrometer.getInfo(7)));
				c.setNlCoef2(  Double.parseDouble( spectrometer.getInfo(8)));
				c.setNlCoef3(  Double.parseDouble( spectrometer.getInfo(9)));
				c.setNlCoef4(  Double.parseDouble( spectrometer.getInfo(10)));
				c.setNlCoef5(  Double.parseDouble( spectrometer.getInfo(11)));
				c.setNlCoef6(  Double.parseDouble( spectrometer.getInfo(12)));
				c.setNlCoef7(  Double.parseDouble( spectrometer.getInfo(13)));
				c.setNlOrder( Integer.parseInt( spectrometer.getInfo(14)));
			}catch(NumberFormatException nfe)
			{
				// A value that cannot be parsed zeroes every coefficient and the order, not just
				// the one that failed.
				logger.warning(  "ERROR: cannot read nonlinearity coefficients from spectrometer. " +
													"Setting to zero." );

				c.setNlCoef0(0.0);
				c.setNlCoef1(0.0);
				c.setNlCoef2(0.0);
				c.setNlCoef3(0.0);
				c.setNlCoef4(0.0);
				c.setNlCoef5(0.0);
				c.setNlCoef6(0.0);
				c.setNlCoef7(0.0);
				c.setNlOrder( 0);
			}
		}catch(IOException io)
		{
			// On an I/O failure nothing is cached and null is returned, so a later read tries
			// again.
			logger.warning("Error getting disabled channel's coefficients.");
			return(null);
		}
		coefficients[channelIndex]=c;
		return(  c );
	}

	private void setDisabledChannelsCoefficients(int channelIndex, Coefficients c) throws IOException
	{
		try{

			spectrometer.setInfo(6, Double.toString(c.getNlCoef0()));
			spectrometer.setInfo(7,Double.toString( c.getNlCoef1()));
			spectrometer.setInfo(8,Double.toString( c.getNlCoef2()));
			spectrometer.setInfo(9,Double.toString( c.getNlCoef3()));
			spectrometer.setInfo(10,Double.toString( c.getNlCoef4()));
			spectrometer.setInfo(11,Double.toString( c.getNlCoef5()));
			spectrometer.setInfo(12,Double.toString( c.getNlCoef6()));
			spectrometer.setInfo(13,Double.toString( c.getNlCoef7()));
			spectrometer.setInfo(14,Integer.toString( c.getNlOrder()));

		}catch(IOException io)
		{
			logger.warning("Error writing disabled channel's coefficients.");
			throw io;
		}
		// The local copy is replaced only once the device write has succeeded.
		coefficients[channelIndex]=c;
    }

	private SpectrometerChannel[] getChannels()
	{
		SpectrometerChannel channels[]=spectrometer.getChannels();

		return(channels);
	}

	public String[] getFeatureGUIClassnames()
	{
		String featuresStr[] = new String[1];

		// The result is panelPath followed by
		// ".nonlinearitycorrection.NonlinearityCorrectionPanel".
		featuresStr[0] = panelPath + "." + featurePath;

		return(featuresStr);
	}

	/**
	 * Each line pairs a public method name with its JVM type descriptor.
	 */
	private static String __extern__ =
    	"__extern__\n"+
 		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"+
 		"readNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"+
 		"writeNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"+
 		"getNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\n"+
 		"setNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\n"+
 		"getNonlinearityCoefficientsSingleChannel,(I)[D\n"+
 		"setNonlinearityCoefficientsSingleChannel,([DI)V\n"+
 		"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
