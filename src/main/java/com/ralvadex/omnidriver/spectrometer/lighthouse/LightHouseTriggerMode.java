package com.ralvadex.omnidriver.spectrometer.lighthouse;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * LightHouseTriggerMode class is used to represent the external trigger mode 
 * settings for the LightHouse.
 */
public class LightHouseTriggerMode extends ExternalTriggerMode {

	/** Normal Trigger Mode */
	public static final int LH_TRIGGER_MODE_NORMAL = 0;
	/** Edge Trigger Mode */
	public static final int LH_TRIGGER_MODE_EDGE = 1;
	/** Level Trigger Mode */
	public static final int LH_TRIGGER_MODE_LEVEL = 2;

		
	/**
	 * Create an LightHouseTriggerMode with the given mode value.
	 */
	public LightHouseTriggerMode(int mode) {
		super(mode);
	}
	

	/**
	 * Uses the same numbering as the HR2 and HR4 classes: 0 Normal, 1 Edge, 2 Level.
	 */
	@Override
    public String toString() {
        
        String retval = new String();
        
        switch(getExternalTriggerMode()) {
            case LH_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case LH_TRIGGER_MODE_EDGE:
            	retval = "H/W Edge";
            	break;
            case LH_TRIGGER_MODE_LEVEL:
            	retval = "H/W Level";
            	break;
            // Anything else, including modes numbered by other models' classes, prints "Unknown"
            // rather than throwing.
            default:
                retval = "Unknown";
                break;
        }
        
        return retval;
	}
	
}
