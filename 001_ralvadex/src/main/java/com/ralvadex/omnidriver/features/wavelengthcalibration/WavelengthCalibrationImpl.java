/*
 * Keeps wavelength calibration coefficients (intercept, first, second and third terms) for each
 * spectrometer channel and moves them between callers, channel objects and the spectrometer. A
 * channel with an entry in spectrometer.getChannels() holds its own coefficients. For a null
 * entry, the coefficients are cached in the coefficients array and stored on the device in four
 * info slots per channel. The set methods update only memory. The write method also stores the
 * values on the device, and the read method refreshes from it. infoReadFailed marks a null-channel
 * entry whose last info read threw IOException, so the next read retries it.
 */
package com.ralvadex.omnidriver.features.wavelengthcalibration;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

public class WavelengthCalibrationImpl extends USBFeature 
implements WavelengthCalibrationGUIProvider
{
    private Spectrometer spectrometer = null;
    /**
     * Cache indexed by channel, used only for channels whose entry in getChannels() is null.
     */
    private Coefficients[] coefficients = null;
    /**
     * True when that channel's last info read threw IOException, which forces a re-read on the
     * next read call.
     */
    private boolean[] infoReadFailed = null;
    private int numChannels = 0;
    protected String featurePath = "wavelengthcalibration.WavelengthCalibrationPanel";

    /**
     * Wavelength  calibration constructor.
     */
    public WavelengthCalibrationImpl( USBInterface usbInt, Spectrometer spec )
    {
        super(usbInt);
        spectrometer = spec;
        // The channel count is taken once here, so both arrays keep this size even if the
        // spectrometer's channel count changes later.
        numChannels = spectrometer.getNumberOfChannels();
        coefficients = new Coefficients[numChannels];
        infoReadFailed = new boolean[numChannels];
    }
 
    public void writeWavelengthCoefficientsToSpectrometer( Coefficients[] coeffs ) 
	    throws IOException
	{
	    SpectrometerChannel[] channels = spectrometer.getChannels();

        synchronized( in )
        {
            synchronized( out )
            {
		        // Updates memory first, so a device write that fails partway still leaves the new
		        // values on the channels and in the cache; coeffs needs at least numChannels
		        // entries.
		        setWavelengthCalibrationCoefficients( coeffs );

		        for( int i = 0; i < numChannels; i++ )
		        {
			        if( null != channels && null != channels[i] )
			        {
				        channels[i].setWavelengthCalibration();
            			// Passes the caller's entry, not the copy made by
            			// setWavelengthCalibrationCoefficients.
            			channels[i].setSpectrometerChannelInfoCoefficients( coeffs[i] );
				    }
				    else
				    {
				        // For a null channel this writes the info slots and then caches the
				        // caller's object, replacing the copy cached at step 42.
				        setDisabledChannelsCoefficients( i, coeffs[i] );
				    }
		    
		        }
		    }
        }
    }
    
    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() 
    {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        
	    for( int i = 0; i < numChannels; i++ )
	    {
		    if( null != channels && null != channels[i] )
		    {
                try
                {
			        // Runs once per channel with an entry, and a failure is only printed, so the
			        // copy below may hold values from before the failure.
			        spectrometer.getCoefficientsFromSpectrometer();
			    }
			    catch( IOException e )
			    {
			        e.printStackTrace();
			    }
			    coefficients[i] = new Coefficients( channels[i].getCoefficients() );
		    }
		    else
		    {
		        // A disabled channel's info slots are read only while nothing is cached for it or
		        // its last read failed. Later calls reuse the cached entry.
		        if( null == coefficients[i] || infoReadFailed[i] )
		            coefficients[i] = new Coefficients( getDisabledChannelsCoefficients( i ) );
		    }
		}	    

	    // Returns the field itself, so changes a caller makes to this array change the cache.
	    return coefficients;
    }

    public void setWavelengthCalibrationCoefficients( Coefficients[] coeff )
    {
        // Each entry is copied, so later changes to the caller's objects do not reach the channels
        // or the cache.
        Coefficients[] temp = new Coefficients[coeff.length];
	    SpectrometerChannel[] channels = spectrometer.getChannels();

	    for( int i = 0; i < coeff.length; i++ )
        {
            temp[i] = new Coefficients( coeff[i] );
		    
		    if( null != channels && null != channels[i] )
		    {
		        channels[i].setCoefficients( temp[i] );
        		channels[i].setSpectrometerChannelInfoCoefficients( temp[i] );
		    }
		    else
		    {
                coefficients[i] = temp[i];
                // Clearing the flag keeps a cached entry from being replaced by a device read on
                // the next read call; nothing is written to the device here.
                infoReadFailed[i] = false;
		    }
		    
        }
    }
    
    public Coefficients[] getWavelengthCalibrationCoefficients()
    {
	    SpectrometerChannel[] channels = spectrometer.getChannels();
	    // A new array whose entries are the objects held by the channels or the cache, not copies.
	    Coefficients[] c = new Coefficients[numChannels];

	    for( int i = 0; i < numChannels; i++ )
	    {
		    if( null != channels && null != channels[i] )
		    {
			    c[i] = channels[i].getCoefficients();
	    	}
	    	else
	    	{
	    	    c[i] = coefficients[i];
	    	}
        }
        
	    return c;
    }
    
    public double[] getWavelengths( int channel )
    {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        double[] wl;
        
        if( null != channels && null != channels[channel] )
	    {
		    wl = channels[channel].getCoefficients().getWlCoefficients();
    	}
    	else
    	{
    	    // Needs a cached entry for this index, which exists after a read, set or write;
    	    // otherwise this throws NullPointerException.
    	    wl = coefficients[channel].getWlCoefficients();
    	}
        return wl;
    }
    
    public void setWavelengths( double[] wl, int channel )
    {
        SpectrometerChannel[] channels = spectrometer.getChannels();

        if( null != channels && null != channels[channel] )
	    {
		    channels[channel].getCoefficients().setWlCoefficients( wl );
    		channels[channel].setSpectrometerChannelInfoCoefficients( channels[channel].getCoefficients() );
    	}
    	else
    	{
    	    // Changes the cached object in place and does not touch the device; clearing the flag
    	    // keeps the next read from overwriting it.
    	    coefficients[channel].setWlCoefficients( wl );
    	    infoReadFailed[channel] = false;
    	}
    }
    
    private Coefficients getDisabledChannelsCoefficients( int channelIndex )
    {
	    Coefficients c = new Coefficients();
	    // Reset first so the flag reflects only this attempt; only the IOException branch sets it
	    // again.
	    infoReadFailed[channelIndex] = false;
	    // With one channel the slots are 1 to 4. With more, each channel is offset by 1 + 4 ×
	    // index, so with two channels channel 0 uses slots 2 to 5 and channel 1 uses slots 6 to 9.
	    int multiplier = 0;
	    if( 1 < numChannels ) 
		    multiplier = 1 + (channelIndex * 4);

	    try
	    {
		    try
            {
			    c.setWlIntercept( Double.parseDouble( spectrometer.getInfo( 1 + multiplier ) ) );
                c.setWlFirst(   Double.parseDouble( spectrometer.getInfo( 2 + multiplier ) ) );
                c.setWlSecond(  Double.parseDouble( spectrometer.getInfo( 3 + multiplier ) ) );
			    c.setWlThird(   Double.parseDouble( spectrometer.getInfo( 4 + multiplier ) ) );
            }
			catch( NumberFormatException nfe )
			{
			    // Fallback of intercept 0 and first term 1 with no higher terms, which per the log
			    // text maps each pixel to its index.
			    c.setWlIntercept( 0 );
                c.setWlFirst(   1 );
                c.setWlSecond(  0 );
            	c.setWlThird(   0 );
			    logger.warning("ERROR: " + nfe.getMessage() );
			    logger.warning("ERROR: cannot read wavelength coefficients from " + 
					"spectrometer. Setting to pixel indices.");
			    // These lines read the slots again, so an IOException here goes to the outer catch
			    // and sets the failure flag.
			    logger.warning("Intercept was [" + spectrometer.getInfo( 1 + multiplier ) + 
					"]");
		        logger.warning("First was [" + spectrometer.getInfo( 2 + multiplier ) + 
					"]");
		        logger.warning("Second was [" + spectrometer.getInfo( 3 + multiplier ) + 
					"]");
		        logger.warning("Third was [" + spectrometer.getInfo( 4 + multiplier ) + 
					"]");
			}
        }
        catch( IOException io )
        {
            // After an IOException, c keeps the values from its no-argument constructor and is
            // still cached below, and the channel is read again next time.
            logger.warning("Error getting disabled channel's coefficients.");
            infoReadFailed[channelIndex] = true;
        }
        
	    // Cached even after a failure, so getWavelengths and getWavelengthCalibrationCoefficients
	    // still return an object for this channel.
	    coefficients[channelIndex] = c;

	    return c;
    }
    
    private void setDisabledChannelsCoefficients( int channelIndex, Coefficients c )
        throws IOException
    {
	    // Uses the same slot mapping as getDisabledChannelsCoefficients, so a read returns what a
	    // write stored.
	    int multiplier = 0;
	    if( 1 < numChannels ) 
		    multiplier = 1 + (channelIndex * 4);

        // If a later setInfo fails, earlier slots stay written and the failure is passed on.
        try
        {
            spectrometer.setInfo( 1 + multiplier, Double.toString( c.getWlIntercept() ) );
            spectrometer.setInfo( 2 + multiplier, Double.toString( c.getWlFirst() ) );
            spectrometer.setInfo( 3 + multiplier, Double.toString( c.getWlSecond() ) );
            spectrometer.setInfo( 4 + multiplier, Double.toString( c.getWlThird() ) );
        }
        catch( IOException io )
        {
            logger.warning("Error writing disabled channel's coefficients.");
            throw io;
        }

	    // Reached only when all four writes succeed; after a failure the cache keeps its previous
	    // entry.
	    coefficients[channelIndex] = c;
    }

    private SpectrometerChannel[] getChannels()
    {
	    return spectrometer.getChannels();
    }

	public String[] getFeatureGUIClassnames()
	{
	    // Returns a single class name built from the inherited panelPath and this feature's path.
	    return new String[] { panelPath + "." + featurePath };
	}	
}
