package com.ralvadex.omnidriver.features.nonlinearitycorrection;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;

/**
 * NonlinearityCorrectionImpl implements the nonlinearity correction
 * functionality for spectrometers.
 * */

public class NonlinearityCorrectionImpl extends USBFeature implements NonlinearityCorrectionGUIProvider {
    
    /**
     * Coefficients for a channel with a non-null SpectrometerChannel live in that channel object.
     * For a null channel slot, they are cached here in coefficients[i] and stored on the
     * spectrometer through info slots 6 to 14.
     */
    private Spectrometer spectrometer = null;
    private int numChannels = 0;
    private Coefficients[] coefficients = null;
    protected String featurePath = "nonlinearitycorrection.NonlinearityCorrectionPanel";
    
    /**
     * Creates an instance of the NonlinearityCorrectionImpl object
     * associated with the given USBInterface and spectrometer
     *
     * @param usbInt the USBInterface used to communicate with the spectrometer
     * @param s the spectrometer to apply the correction
     */
    public NonlinearityCorrectionImpl(USBInterface usbInt, Spectrometer s) {
        super(usbInt);
        spectrometer = s;
        
        // The channel count is fixed here. Every loop later indexes the arrays by this count.
        numChannels = spectrometer.getNumberOfChannels();
        coefficients = new Coefficients[numChannels];
    }
    
    /**
     * Reads the nonlinearity coefficients of each channel from the spectrometer
     */
    public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
        
        SpectrometerChannel[] channels = spectrometer.getChannels();
        
        for (int i = 0; i < numChannels; i++) {
            if ( channels != null && null != channels[i] ) {
                
                // Called once per present channel. An IOException is only printed, and the loop
                // goes on with the coefficients the channel already holds.
                try {
                    spectrometer.getCoefficientsFromSpectrometer();
                }catch (IOException e) {
                    e.printStackTrace();
                }
                
                coefficients[i] = new Coefficients(channels[i].getCoefficients());
            }
            else {
                // An absent channel is fetched from the device until a read succeeds. Later calls
                // reuse the cached entry.
                if (null == coefficients[i] )
                    getDisabledChannelsCoefficients(i);
            }
        }
        
        // A disabled channel whose read failed gets zeroed coefficients that are not cached, so a
        // later read tries again.
        Coefficients[] retval = coefficients.clone();
        for (int i = 0; i < numChannels; i++)
            if (null == retval[i])
                retval[i] = new Coefficients();
        return retval;
    }
    
    /**
     * Save the given nonlinearity coefficients into the EEPROM of the spectrometer
     * @param c the nonlinearity coefficients to write to the spectrometer.
     * @throws IOException if an IO or USB error occurs.
     */
    public void writeNonlinearityCoefficientsToSpectrometer( Coefficients[] c ) throws IOException {
        
        SpectrometerChannel[] channels = spectrometer.getChannels();
        
        synchronized (out) {
            
            // Coefficients are handed to the channels before each channel applies them, so the new
            // values are what gets applied.
            setNonlinearityCoefficients(c);
            
            for (int i = 0; i < numChannels; i++) {
                if (channels != null && null !=channels[i])
                {
                    channels[i].setNonlinearityCoefficients();
                    
                    // Write the coefficients into the SpectrometerChannelInfo stored in the SpectrometerChannel
                    channels[i].setSpectrometerChannelInfoCoefficients(c[i]);
                }
                else
                {
                    // Absent channels are written through the info slots instead.
                    try {
                        setDisabledChannelsCoefficients(i, c[i]);
                    } catch (IOException io) {
                        // the device does not hold the values set above
                        coefficients[i] = null;
                        throw io;
                    }
                }
            }
        }
    }
    
    /**
     * Get the nonlinearity coefficients of the spectrometer that
     * are currently being applied
     *
     * @return the nonlinearity coefficients currently being applied
     */
    public Coefficients[] getNonlinearityCoefficients() {
        
        // Present channels return their own Coefficients object. Absent channels return the cached
        // entry, which stays null until a read or set has filled it.
        SpectrometerChannel[] channels = spectrometer.getChannels();
        Coefficients[] c = new Coefficients[numChannels];
        
        for (int i = 0; i < numChannels; i++) {
            if (channels != null && null != channels[i])
                c[i] = channels[i].getCoefficients();
            else
                c[i] = coefficients[i];
        }
        
        return c;
    }
    
    /**
     * Sets the nonlinearity coefficients for all channels.
     *
     * @param c the nonlinearity coefficients to set.
     */
    public void setNonlinearityCoefficients(Coefficients[] c) {
        
        // Builds a new Coefficients from each element, so the channels and the cache do not hold
        // the caller's objects. The loop runs over c.length, not numChannels.
        Coefficients[] temp = new Coefficients[c.length];
        
        SpectrometerChannel[] channels = spectrometer.getChannels();
        
        for(int i=0;i<c.length;++i){
            temp[i] = new Coefficients(c[i]);
            
            if(channels!= null && null !=channels[i]){
                
                channels[i].setCoefficients(temp[i]);
                channels[i].setSpectrometerChannelInfoCoefficients(temp[i]);
            }
            else
                coefficients[i] = temp[i];
        }
    }
    
    public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
        double[] nl;
        SpectrometerChannel[] channels = spectrometer.getChannels();
        
        
        // An index past the channel array gives null. Without a channel array, the index is
        // bounded only by the cache size.
        if (channels != null && channelIndex >= channels.length)
            return null;
        
        // Absent channels use the cache entry, fetching it from the device while it is empty.
        if (channels == null){
            nl =  (null != coefficients[channelIndex] ? coefficients[channelIndex] : getDisabledChannelsCoefficients(channelIndex)).getNlCoefficients();
        }
        else if (null == channels[channelIndex]) {
            nl =  (null != coefficients[channelIndex] ? coefficients[channelIndex] : getDisabledChannelsCoefficients(channelIndex)).getNlCoefficients();
        }
        else {
            
            nl =  channels[channelIndex].getCoefficients().getNlCoefficients();
        }
        
        return nl;
    }
    
    public void setNonlinearityCoefficientsSingleChannel(double[] nl, int channelIndex) {
        SpectrometerChannel[] channels = spectrometer.getChannels();
        
        if (channels != null && channelIndex >= channels.length)
            return;
        
        // Changes the channel's Coefficients in place, then pushes them into the channel info so
        // both agree.
        if (channels != null && null != channels[channelIndex]) {
            channels[channelIndex].getCoefficients().setNlCoefficients(nl);
            channels[channelIndex].setSpectrometerChannelInfoCoefficients(channels[channelIndex].getCoefficients());
        }
        else {
            if (null == coefficients[channelIndex])
                coefficients[channelIndex] = getDisabledChannelsCoefficients(channelIndex);
            coefficients[channelIndex].setNlCoefficients(nl);
            
        }
    }

    // For an unused channel, this reads the coefficients from the spec
    // and stores them; on a parse error they are set to zero.
    private Coefficients getDisabledChannelsCoefficients(int channelIndex) {
        Coefficients c = new Coefficients();
        
        try {
            // One bad number zeroes all nine values, including those already parsed.
            try {
                c.setNlCoef0( Double.parseDouble(spectrometer.getInfo(6)) );
                c.setNlCoef1( Double.parseDouble(spectrometer.getInfo(7)) );
                c.setNlCoef2( Double.parseDouble(spectrometer.getInfo(8)) );
                c.setNlCoef3( Double.parseDouble(spectrometer.getInfo(9)) );
                c.setNlCoef4( Double.parseDouble(spectrometer.getInfo(10)) );
                c.setNlCoef5( Double.parseDouble(spectrometer.getInfo(11)) );
                c.setNlCoef6( Double.parseDouble(spectrometer.getInfo(12)) );
                c.setNlCoef7( Double.parseDouble(spectrometer.getInfo(13)) );
                c.setNlOrder( Integer.parseInt(spectrometer.getInfo(14)) );
            } catch (NumberFormatException nfe) {
                logger.warning("ERROR: cannot read nonlinearity coefficients from spectrometer. Setting to zero.");
                c.setNlCoef0( 0.0 );
                c.setNlCoef1( 0.0 );
                c.setNlCoef2( 0.0 );
                c.setNlCoef3( 0.0 );
                c.setNlCoef4( 0.0 );
                c.setNlCoef5( 0.0 );
                c.setNlCoef6( 0.0 );
                c.setNlCoef7( 0.0 );
                c.setNlOrder( 0 );
            }
        }catch (IOException io) {
            logger.warning("Error getting disabled channel's coefficients.");
            return c;
        }
        coefficients[channelIndex] = c;
        return c;
    }
    
    /**
     * Writes to the same slots that getDisabledChannelsCoefficients reads. An IOException stops
     * the remaining writes and is passed on; the cache is updated to c only after all succeed.
     */
    private void setDisabledChannelsCoefficients(int channelIndex, Coefficients c) throws IOException {
        try{
            //TODO change these calls to a req/reply
            spectrometer.setInfo(6, Double.toString(c.getNlCoef0()) );
            spectrometer.setInfo(7, Double.toString(c.getNlCoef1()) );
            spectrometer.setInfo(8, Double.toString(c.getNlCoef2()) );
            spectrometer.setInfo(9, Double.toString(c.getNlCoef3()) );
            spectrometer.setInfo(10, Double.toString(c.getNlCoef4()) );
            spectrometer.setInfo(11, Double.toString(c.getNlCoef5()) );
            spectrometer.setInfo(12, Double.toString(c.getNlCoef6()) );
            spectrometer.setInfo(13, Double.toString(c.getNlCoef7()) );
            spectrometer.setInfo(14, Integer.toString(c.getNlOrder()) );
        } catch (IOException io) {
            logger.warning("Error writing disabled channel's coefficients.");
            throw io;
        }
        
        coefficients[channelIndex] = c;
    }
    
    private SpectrometerChannel[] getChannels()
    {
        return spectrometer.getChannels();
    }
    /**
     * Return the name of the class to be instantiated by the GUI
     */
    public String[] getFeatureGUIClassnames() {
        return new String[] {
            this.panelPath + "." + featurePath
        };
    }
}
