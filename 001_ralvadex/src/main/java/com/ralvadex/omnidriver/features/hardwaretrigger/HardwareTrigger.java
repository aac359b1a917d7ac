package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

import java.io.IOException;

/**
 * Trigger modes are passed as plain ints. The implementations shown differ in where the current
 * mode comes from. Some ask the device on each call, while the base class returns the last value
 * it sent.
 */
public interface HardwareTrigger
{
    /**
     * Set the external trigger mode for the device
     * @param mode The trigger mode of the device; see ExternalTriggerMode
     * @throws IOException If the mode is not set properly
     */
	public void setExternalTriggerMode( int mode ) throws IOException;
	
	/**
	 * Get the external trigger mode on the device. 
	 * @return The trigger mode for the device; see ExternalTriggerMode
	 */
	public Integer getExternalTriggerMode();
	
	/**
	 * Returns an array of available trigger modes
	 * @return An array of available trigger modes
	 */
	public ExternalTriggerMode[] getExternalTriggerModes();
    
    /**
     * If the spectrometer is in Software Trigger mode it will wait for a
     * simulated trigger input before acquiring a spectra. Call this command
     * to the spectrometer that a simulated trigger has occurred and it should
     * start the acquisition process, regardless of whether a real external
     * trigger rising edge occurred. Calling this command when not in the
     * Software Trigger mode is a no-op. 
     * @throws IOException If the command is not sent successfully
     */
    public void sendSimulatedTriggerSignal() throws IOException;
}
