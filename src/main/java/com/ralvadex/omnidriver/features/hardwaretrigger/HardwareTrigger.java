package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

import java.io.IOException;

public interface HardwareTrigger {
	
	/**
	 * Place the spectrometer in synchronization mode.
	 * @param externalTriggerMode the mode to use.
	 * @throws IOException
	 */
	public void setExternalTriggerMode(int externalTriggerMode)
			throws IOException;

	/**
	 * In HardwareTriggerImpl this is null until a mode has been set through it.
	 */
	public Integer getExternalTriggerMode();
	
	public ExternalTriggerMode[] getExternalTriggerModes();
}
