package com.ralvadex.omnidriver.spectrometer.usb2kp;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * Names the integer trigger modes of this device. The mode value itself is held and returned by
 * ExternalTriggerMode.
 */
public class USB2kpTriggerMode extends ExternalTriggerMode
{
	/**
	 * Disables External trigger
	 */
	public static final int USB2KP_TRIGGER_MODE_NORMAL = 0;
	/**
	 * Enables software trigger. illegal
	 */
	public static final int USB2KP_TRIGGER_MODE_SOFTWARE = 1;
	/**
	 * Enables h/w trigger
	 */
	public static final int USB2KP_TRIGGER_MODE_LEVEL = 2;
	/**
	 * Enables a switch to synchronous, non-shuttered mode
	 */
	public static final int USB2KP_TRIGGER_MODE_SYNC = 3;
	/**
	 * Enables h/w trigger
	 */
	public static final int USB2KP_TRIGGER_MODE_EDGE = 4;

	/**
	 * Constructor for the trigger mode class
	 * @param mode trigger mode in integer
	 */
	public USB2kpTriggerMode(int mode) {
 	   super(mode);
	}

	/**
	 * string that tells you which external trigger mode is currently active
	 * @return current mode
	 */
	public String toString()
	{
		String retval = new String();
		// Value 3 means external sync here but normal shuttered in USB4000TriggerMode, so the same
		// integer reads differently in each class.
		switch(this.getExternalTriggerMode())
		{
			case USB2KP_TRIGGER_MODE_NORMAL:  retval = "Normal"; break;
			case USB2KP_TRIGGER_MODE_SOFTWARE: retval = "Software"; break;
			case USB2KP_TRIGGER_MODE_LEVEL: retval = "H/W Level"; break;
			case USB2KP_TRIGGER_MODE_SYNC: retval = "External Sync"; break;
			case USB2KP_TRIGGER_MODE_EDGE: retval = "H/W Edge"; break;
			// hardware self-triggered mode
			case 131:
				retval = "Self H/W"; break;

			// Any value not listed, including negatives, gives "Unknown" rather than an error.
			default: retval = "Unknown";
		}
		return retval;
	}

}
