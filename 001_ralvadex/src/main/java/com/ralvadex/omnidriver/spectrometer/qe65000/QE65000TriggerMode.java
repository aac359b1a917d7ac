/*
 * Maps the four QE65000 trigger codes, 0 through 3, to display names, while the numeric mode
 * itself stays in the ExternalTriggerMode base.
 */
package com.ralvadex.omnidriver.spectrometer.qe65000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * Provide a more readable context for trigger modes.  Purely cosmetic.
 */
public class QE65000TriggerMode extends ExternalTriggerMode {

    public static final int QE65000_TRIGGER_MODE_NORMAL = 0;
    public static final int QE65000_TRIGGER_MODE_LEVEL = 1;
    public static final int QE65000_TRIGGER_MODE_SYNC = 2;
    public static final int QE65000_TRIGGER_MODE_EDGE = 3;

    public QE65000TriggerMode(int mode) {
        super(mode);
    }

    /**
     * A non-conflicting human-readable name for the mode.
     * @return a readable description of the mode
     */
    public String toString() {
        String retval = new String();
        // The stored base-class code is compared with the constants above. Any code outside 0 to
        // 3, such as 5, falls to "Unknown", so retval is always reassigned before it is returned.
        switch (getExternalTriggerMode()) {
            case QE65000_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case QE65000_TRIGGER_MODE_LEVEL:
                retval = "H/W Level";
                break;
            case QE65000_TRIGGER_MODE_SYNC:
                retval = "External Sync";
                break;
            case QE65000_TRIGGER_MODE_EDGE:
                retval = "H/W Edge";
                break;
            default:
                retval = "Unknown";
                break;
        }
        return retval;
    }

}
