/*
 * Gives display names to the next-generation trigger codes 0 to 4 and 255, storing the code
 * through the ExternalTriggerMode constructor.
 */
package com.ralvadex.omnidriver.spectrometer.nextgen;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class NextGenTriggerMode extends ExternalTriggerMode {

    public static final int FLAMEX_TRIGGER_MODE_NORMAL = 0;
    public static final int FLAMEX_TRIGGER_MODE_HW_RISE = 1;
    public static final int FLAMEX_TRIGGER_MODE_HW_FALL = 2;
    public static final int FLAMEX_TRIGGER_MODE_LEVEL = 3;
    public static final int FLAMEX_TRIGGER_MODE_PW = 4;
    /**
     * Disable uses 255 rather than the next free code, so codes 5 to 254 have no name.
     */
    public static final int FLAMEX_TRIGGER_MODE_DISABLE = 255;

    public NextGenTriggerMode(int mode) {
        super(mode);
    }

    public String toString() {
        String retval = new String();
        // Each case sets retval once. Any unlisted code, such as 7 or -1, becomes "Unknown", so
        // the initial empty string is never returned.
        switch (getExternalTriggerMode()) {
            case FLAMEX_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case FLAMEX_TRIGGER_MODE_HW_RISE:
                retval = "H/W Rising Edge";
                break;
            case FLAMEX_TRIGGER_MODE_HW_FALL:
                retval = "H/W Falling Edge";
                break;
            case FLAMEX_TRIGGER_MODE_LEVEL:
                retval = "H/W Level";
                break;
            case FLAMEX_TRIGGER_MODE_PW:
                retval = "Pulse Width of Integration time";
                break;
            case FLAMEX_TRIGGER_MODE_DISABLE:
                retval = "Disabled";
                break;
            default:
                retval = "Unknown";
                break;
        }
        return retval;
    }

}
