package com.ralvadex.omnidriver.spectrometer.hr4;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * HR4TriggerMode class is used to represent the external trigger mode 
 * settings for the HR4.
 */
public class HR4TriggerMode extends ExternalTriggerMode {

	/** Normal Trigger Mode */
	public static final int HR4_TRIGGER_MODE_NORMAL = 0;
	/** Edge Trigger Mode */
	public static final int HR4_TRIGGER_MODE_EDGE = 1;
	/** Level Trigger Mode */
	public static final int HR4_TRIGGER_MODE_LEVEL = 2;

		
	/**
	 * Create an HR4TriggerMode with the given mode value.
	 */
	public HR4TriggerMode(int mode) {
		super(mode);
	}
	

	/**
	 * In this numbering 1 is Edge and 2 is Level, matching the HR2 class but not the MayaPro one,
	 * where 1 is Level.
	 */
	@Override
    public String toString() {
        
        String retval = new String();
        
        switch(getExternalTriggerMode()) {
            case HR4_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case HR4_TRIGGER_MODE_EDGE:
            	retval = "H/W Edge";
            	break;
            case HR4_TRIGGER_MODE_LEVEL:
            	retval = "H/W Level";
            	break;
            // Any value outside 0 to 2 gives "Unknown" instead of throwing.
            default:
                retval = "Unknown";
                break;
        }
        
        return retval;
	}
	
}
