package com.ralvadex.omnidriver.spectrometer.hr2;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * HR2TriggerMode class is used to represent the external trigger mode 
 * settings for the HR2.
 */
public class HR2TriggerMode extends ExternalTriggerMode {

	/** Normal Trigger Mode */
	public static final int HR2_TRIGGER_MODE_NORMAL = 0;
	/** Edge Trigger Mode */
	public static final int HR2_TRIGGER_MODE_EDGE = 1;
	/** Level Trigger Mode */
	public static final int HR2_TRIGGER_MODE_LEVEL = 2;

		
	/**
	 * Create an HR2TriggerMode with the given mode value.
	 */
	public HR2TriggerMode(int mode) {
		super(mode);
	}
	

	/**
	 * Labels follow this class's own numbering, where 1 is Edge and 2 is Level; other models
	 * number these modes differently.
	 */
	@Override
    public String toString() {
        
        String retval = new String();
        
        switch(getExternalTriggerMode()) {
            case HR2_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case HR2_TRIGGER_MODE_EDGE:
            	retval = "H/W Edge";
            	break;
            case HR2_TRIGGER_MODE_LEVEL:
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
