/*
 * Wraps an integer external-trigger mode and gives it a display name, with 0 as normal, 1 as
 * hardware edge and 2 as hardware level.
 */
package com.ralvadex.omnidriver.spectrometer.sr2;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class SR2TriggerMode extends ExternalTriggerMode
{
    public static final int SR2_TRIGGER_MODE_NORMAL = 0;
    public static final int SR2_TRIGGER_MODE_EDGE = 1;
    public static final int SR2_TRIGGER_MODE_LEVEL = 2;

    /**
     * This constructor adds no range check of its own and only passes the raw mode to the parent
     * class.
     */
    public SR2TriggerMode(int mode) {
        super(mode);
    }
    
    public String toString() {
        String retval = new String();
        // Switches on the value the parent class holds, so the text follows whatever mode was
        // stored; for example, mode 3 falls through to the default and gives "Unknown".
        switch(getExternalTriggerMode()) {
            case SR2_TRIGGER_MODE_NORMAL :
                retval = "Normal";
                break;
            case SR2_TRIGGER_MODE_EDGE :
                retval = "H/W Edge";
                break;
            case SR2_TRIGGER_MODE_LEVEL :
                retval = "H/W Level";
                break;
            default :
                retval = "Unknown";
        }
        return retval;
    }
    
    /**
     * Lists each method as its name and JVM type descriptor, one per line after a header line.
     */
    private static String __extern__ = "__extern__\n"+
	"<init>,(I)V\n"+
	"toString,()Ljava/lang/String;\n";
}
