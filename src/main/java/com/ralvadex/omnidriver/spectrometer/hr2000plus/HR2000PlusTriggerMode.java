package com.ralvadex.omnidriver.spectrometer.hr2000plus;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * HR2000PlusTriggerMode class is used to represent the external trigger 
 * mode settings for the HR2000Plus.
 */
public class HR2000PlusTriggerMode extends ExternalTriggerMode {

	/** Normal Trigger Mode */
	public static final int HR2KP_TRIGGER_MODE_NORMAL = 0;
	/** Software Trigger Mode */
	public static final int HR2KP_TRIGGER_MODE_SOFTWARE = 1;
	/** Hardware Level Mode */
	public static final int HR2KP_TRIGGER_MODE_LEVEL = 2;
	/** Hardware Sync Mode */
	public static final int HR2KP_TRIGGER_MODE_SYNC = 3;
	/** Hardware Edge Mode */
	public static final int HR2KP_TRIGGER_MODE_EDGE = 4;

		
	/**
	 * Create an HR2000PlusTriggerMode with the given mode value.
	 */
	public HR2000PlusTriggerMode(int mode) {
		super(mode);
	}
	

	/**
	 * This numbering is specific to the HR2000Plus: 1 is Software and 4 is Edge, so the same
	 * number maps to a different label in the HR2 or MayaPro classes.
	 */
	@Override
    public String toString() {
        
        String retval = new String();
        
        switch(getExternalTriggerMode()) {
            case HR2KP_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case HR2KP_TRIGGER_MODE_SOFTWARE:
            	retval = "Software";
            	break;
            case HR2KP_TRIGGER_MODE_LEVEL:
            	retval = "H/W Level";
            	break;
            case HR2KP_TRIGGER_MODE_SYNC:
            	retval = "External Sync";
            	break;
            case HR2KP_TRIGGER_MODE_EDGE:
            	retval = "H/W Edge";
            	break;
            // Values outside 0 to 4 print "Unknown" rather than throwing.
            default:
                retval = "Unknown";
                break;
        }
        
        return retval;
	}
	
}
