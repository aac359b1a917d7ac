package com.ralvadex.omnidriver.spectrometer.usb2kp;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * Hardware trigger modes for the USB2kp spectrometer.
 */
public class USB2kpTriggerMode extends ExternalTriggerMode {

    /**
     * Normal mode.
     */
    public static final int USB2KP_TRIGGER_MODE_NORMAL = 0;
    /**
     * Software trigger mode.
     */
    public static final int USB2KP_TRIGGER_MODE_SOFTWARE = 1;
    /**
     * Hardware level-triggered mode.
     */
    public static final int USB2KP_TRIGGER_MODE_LEVEL = 2;
    /**
     * External synchronous triggering mode.
     */
    public static final int USB2KP_TRIGGER_MODE_SYNC = 3;
    /**
     * Hardware edge-triggered mode.
     */
    public static final int USB2KP_TRIGGER_MODE_EDGE = 4;

    /** Creates a new instance of USB2kpTriggerMode */
    public USB2kpTriggerMode(int extTrgMode) {
        // Only stores the raw mode; any int is accepted, and values without a case below print as
        // "Unknown".
        super(extTrgMode);
    }

    @Override
    public String toString() {
        String retval = new String();

        // Codes 0 to 4 match the constants above. Code 3 is "External Sync" here but "Normal
        // (shuttered)" in USB4000TriggerMode, so the same number reads differently per model.
        switch (getExternalTriggerMode()) {
            case USB2KP_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case USB2KP_TRIGGER_MODE_SOFTWARE:
                retval = "Software";
                break;
            case USB2KP_TRIGGER_MODE_LEVEL:
                retval = "H/W Level";
                break;
            case USB2KP_TRIGGER_MODE_SYNC:
                retval = "External Sync";
                break;
            case USB2KP_TRIGGER_MODE_EDGE:
                retval = "H/W Edge";
                break;
            // SELF_TRIGGER_HARDWARE (0x83, 131) has no constant of this class and is labelled only
            // here.
            case SELF_TRIGGER_HARDWARE:
                retval = "Self H/W";
                break;
            default:
                retval = "Unknown";
        }

        return retval;
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,(I)V\n"
            + "toString,()Ljava/lang/String;\n";
}
