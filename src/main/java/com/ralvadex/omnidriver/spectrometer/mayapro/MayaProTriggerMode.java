package com.ralvadex.omnidriver.spectrometer.mayapro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * MayaProTriggerMode class is used to represent the external trigger mode 
 * settings for the MayaPro.
 */
public class MayaProTriggerMode extends ExternalTriggerMode {

	/** Normal Trigger Mode */
	public static final int MAYAPRO_TRIGGER_MODE_NORMAL = 0;
	/** Hardware Level Mode */
	public static final int MAYAPRO_TRIGGER_MODE_LEVEL = 1;
	/** Hardware Sync Mode */
	public static final int MAYAPRO_TRIGGER_MODE_SYNC = 2;
	/** Hardware Edge Mode */
	public static final int MAYAPRO_TRIGGER_MODE_EDGE = 3;

		
	/**
	 * Create an MayaProTriggerMode with the given mode value.
	 */
	public MayaProTriggerMode(int mode) {
		super(mode);
	}
	

	@Override
    public String toString() {
        
        String retval = new String();
        
        switch(getExternalTriggerMode()) {
            case MAYAPRO_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case MAYAPRO_TRIGGER_MODE_LEVEL:
                retval = "H/W Level";
                break;
            case MAYAPRO_TRIGGER_MODE_SYNC:
            	retval = "External Sync";
            	break;
            case MAYAPRO_TRIGGER_MODE_EDGE:
            	retval = "H/W Edge";
            	break;
            default:
                retval = "Unknown";
                break;
        }
        
        return retval;
	}
	
}
