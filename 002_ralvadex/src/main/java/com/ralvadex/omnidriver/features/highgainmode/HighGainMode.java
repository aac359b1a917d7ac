package com.ralvadex.omnidriver.features.highgainmode;

import java.io.IOException;

/**
 * The HighGainMode.java interface allows you to control the High Gain mode of a
 * ZephIR spectrometers detector camera. Not all ZephIR spectrometers come with
 * High Gain mode functionality. <p>
 * If the feature is supported the feature will have a System ROM Default
 *  value. Get this information with getHighGainDefault(). Set the default
 *  operation with setHighGainDefault(). 
 * 
 */
public interface HighGainMode {

    /**
     * Turn the Detector draw mode to high gain (on) or low gain (off). Not all
     * ZephIR spectrometers support this functionality.
     * 
     * @param gain
     *            Turn gain off if false, on if true.
     * @exception IOException
     */
    public abstract void setHighGain(boolean gain) throws IOException;

    /**
     * Set the System ROM Default for High Gain Mode.   The default setting can
     * be set to either HighGain (on) or LowGain (off).  Not all spectrometers
     * support this Feature.  
     * 
     * @param gain Gain off (low gain) if false, on (high gain) if true.
     * @exception IOException
     */
    public abstract void setHighGainDefault(boolean gain) throws IOException;

    /**
     * Get the System ROM Default for High Gain Mode.     Not all spectrometers
     * support this Feature.  
     * 
     * @return System ROM Default Gain value.   Low Gain if false, High Gain 
     *                     if true.
     * @exception IOException
     */
    public abstract boolean getHighGainDefault() throws IOException;

}
