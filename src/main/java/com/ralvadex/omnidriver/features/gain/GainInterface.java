package com.ralvadex.omnidriver.features.gain;

/**
 * This is an interface referenced by APIs for gain inside of OmniDriver
 * applications. Users of this interface must understand that the interface
 * does not perform any actions with a spectrometer, it only provides
 * references to functions that may read or send commands/parameters to
 * a spectrometer.
 */
public interface GainInterface {

	/**
	 * Retrieves the gain value from the spectrometer.
	 * 
	 * @return The gain value
	 */
    int getGain();

    /**
     * Sets the Gain used for the device.
     * 
     * @param gain The gain value to use.
     */
    void setGain(int gain);
}
