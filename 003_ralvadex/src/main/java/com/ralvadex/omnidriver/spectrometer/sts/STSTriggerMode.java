/*
 * Gives display names to the three STS trigger mode numbers. The constructor hands the number to
 * ExternalTriggerMode, and toString reads it back through getExternalTriggerMode, mapping 0, 1 and
 * 2 to Normal, External and Internal.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class STSTriggerMode extends ExternalTriggerMode {

    /** Trigger modes */
    public final static int STS_TRIGGER_MODE_NORMAL   = 0;
    public final static int STS_TRIGGER_MODE_EXTERNAL = 1;
    public final static int STS_TRIGGER_MODE_INTERNAL = 2;


    public STSTriggerMode(int externalTriggerModeConstant) {
        super(externalTriggerModeConstant);
    }

    public String toString() {
        String retval = new String();

        switch(getExternalTriggerMode()) {
            case STS_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case STS_TRIGGER_MODE_EXTERNAL:
                retval = "External";
                break;
            case STS_TRIGGER_MODE_INTERNAL:
                retval = "Internal";
                break;
            // Any other number, such as 3 or -1, is shown as Unknown instead of failing.
            default:
                retval = "Unknown";
                break;
        }

        return retval;
    }


}
