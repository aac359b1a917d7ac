/*
 * Defines four external trigger mode codes, 0 to 3, for the MayaPro2000; the constructor passes a
 * code to the ExternalTriggerMode base, and toString turns it back into a display label.
 */
package com.ralvadex.omnidriver.spectrometer.mayapro2000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class MayaPro2000TriggerMode extends ExternalTriggerMode {
    /**
     * Enum for External Trigger Mode for MayaPro.
     */
    public static final int MAYAPRO_TRIGGER_MODE_NORMAL   = 0;
    public static final int MAYAPRO_TRIGGER_MODE_LEVEL    = 1;
    public static final int MAYAPRO_TRIGGER_MODE_SYNC     = 2;
    public static final int MAYAPRO_TRIGGER_MODE_EDGE     = 3;

    public MayaPro2000TriggerMode( int mode ) {
        super( mode);
    }

    /**
     * Unlike the HR2000+ set there is no software mode, so code 1 means level here; 4 or any other
     * value outside 0 to 3 gives "Unknown".
     */
    public String toString() {
        String retval = new String();
        switch (getExternalTriggerMode()) {
        case MAYAPRO_TRIGGER_MODE_NORMAL :
            retval = "Normal";
            break;
        case MAYAPRO_TRIGGER_MODE_LEVEL :
            retval = "H/W Level";
            break;
        case MAYAPRO_TRIGGER_MODE_SYNC :
            retval = "External Sync";
            break;
        case MAYAPRO_TRIGGER_MODE_EDGE :
            retval = "H/W Edge";
            break;
        default :
            retval = "Unknown";
        }

        return retval;
    }
}
