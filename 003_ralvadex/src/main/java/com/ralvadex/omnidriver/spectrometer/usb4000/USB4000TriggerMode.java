package com.ralvadex.omnidriver.spectrometer.usb4000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * Names the integer trigger modes of this device. There is no case for 131 here, so that value
 * reads as "Unknown".
 */
public class USB4000TriggerMode extends ExternalTriggerMode
{
	/**
	 * Disables External trigger
	 */
	public static final int USB4K_TRIGGER_MODE_NORMAL = 0;
	/**
	 * Enables software trigger
	 */
	public static final int USB4K_TRIGGER_MODE_SOFTWARE = 1;
	/**
	 * Enables h/w trigger
	 */
	public static final int USB4K_TRIGGER_MODE_LEVEL = 2;
	/**
	 * Enables normal, shuttered mode
	 */
	public static final int USB4K_TRIGGER_MODE_NORMAL_SHUTTERED = 3;
	/**
	 * Enables h/w trigger
	 */
	public static final int USB4K_TRIGGER_MODE_EDGE = 4;

	/**
	 * Constructor for the trigger mode class
	 * @param mode trigger mode in integer
	 */
	public USB4000TriggerMode(int mode) {
	   // This constructor does no range check of its own. Out-of-range modes only show up as
	   // "Unknown" from toString.
	   super(mode);
	}

	/**
	 * string that tells you which external trigger mode is currently active
	 * @return current mode
	 */
	public String toString()
	{
		String retval = new String();
		switch(this.getExternalTriggerMode())
		{
			case USB4K_TRIGGER_MODE_NORMAL:  retval = "Normal"; break;
			case USB4K_TRIGGER_MODE_SOFTWARE: retval = "Software"; break;
			case USB4K_TRIGGER_MODE_LEVEL: retval = "H/W Level"; break;
			case USB4K_TRIGGER_MODE_NORMAL_SHUTTERED: retval = "Normal (shuttered)"; break;
			case USB4K_TRIGGER_MODE_EDGE: retval = "H/W Edge"; break;
			default: retval = "Unknown";
		}
		return retval;
	}

}
