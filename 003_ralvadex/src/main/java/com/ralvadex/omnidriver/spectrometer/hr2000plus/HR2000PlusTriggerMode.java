/*
 * Defines five external trigger mode codes, 0 to 4, for the HR2000+; the constructor passes a code
 * to the ExternalTriggerMode base, and toString reads it back through getExternalTriggerMode to
 * give a display label.
 */
package com.ralvadex.omnidriver.spectrometer.hr2000plus;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class HR2000PlusTriggerMode extends ExternalTriggerMode {
    /**
     * Enum for External Trigger Mode for HR2000+.
     */
    public static final int HR2KP_TRIGGER_MODE_NORMAL   = 0;
    public static final int HR2KP_TRIGGER_MODE_SOFTWARE = 1;
    public static final int HR2KP_TRIGGER_MODE_LEVEL    = 2;
    public static final int HR2KP_TRIGGER_MODE_SYNC     = 3;
    public static final int HR2KP_TRIGGER_MODE_EDGE     = 4;


    public HR2000PlusTriggerMode( int mode ) {
        super( mode);
    }

    /**
     * Any code outside 0 to 4 gives "Unknown". Software mode sits at 1 here, so level, sync and
     * edge are each one higher than the matching MayaPro2000 codes.
     */
    public String toString() {
        String retval = new String();
        switch (getExternalTriggerMode()) {
        case HR2KP_TRIGGER_MODE_NORMAL :
            retval = "Normal";
            break;
        case HR2KP_TRIGGER_MODE_SOFTWARE :
            retval = "Software";
            break;
        case HR2KP_TRIGGER_MODE_LEVEL :
            retval = "H/W Level";
            break;
        case HR2KP_TRIGGER_MODE_SYNC :
            retval = "External Sync";
            break;
        case HR2KP_TRIGGER_MODE_EDGE :
            retval = "H/W Edge";
            break;
        default :
            retval = "Unknown";
        }

        return retval;
    }
}
