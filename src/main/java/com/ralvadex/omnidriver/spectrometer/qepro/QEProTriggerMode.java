/*
 * Gives a printable label to the QEPro external trigger mode codes 0 to 3, which are public
 * constants here, while the chosen code is passed to the ExternalTriggerMode base class.
 */
package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class QEProTriggerMode extends ExternalTriggerMode
{
    /*
    ** QEPro normal (free-run) mode.
    */
    public static final int QEPRO_TRIGGER_MODE_NORMAL = 0;

    /*
    ** QEPro hardware level trigger mode.
    */
    public static final int QEPRO_TRIGGER_MODE_LEVEL = 1;

    /*
    ** QEPro external synchronization mode.
    */
    public static final int QEPRO_TRIGGER_MODE_SYNC = 2;

    /*
    ** QEPro hardware edge trigger mode.
    */
    public static final int QEPRO_TRIGGER_MODE_EDGE = 3;


    public QEProTriggerMode(int mode)
    {
        // No range check is done here, so any int is accepted, and a code outside 0 to 3 only
        // shows up as "Unknown" in toString.
        super(mode);
    }

    public String toString()
    {
        String retval = new String();

        // For example, a mode of 3 returns "H/W Edge", while 4 or -1 falls to the default branch.
        switch(getExternalTriggerMode())
        {
            case QEPRO_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case QEPRO_TRIGGER_MODE_LEVEL:
                retval = "H/W Level";
                break;
            case QEPRO_TRIGGER_MODE_SYNC:
                retval = "External Sync";
                break;
            case QEPRO_TRIGGER_MODE_EDGE:
                retval = "H/W Edge";
                break;
            default:
                retval = "Unknown";
                break;
        }

        return retval;
    }
}
