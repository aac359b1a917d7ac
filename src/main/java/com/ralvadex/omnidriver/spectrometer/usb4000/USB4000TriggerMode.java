/*
 * Maps a USB4000 external trigger mode number to a display label. The constructor hands the number
 * to ExternalTriggerMode, and toString reads it back through getExternalTriggerMode and picks one
 * of five labels, returning "Unknown" for any other value.
 */
package com.ralvadex.omnidriver.spectrometer.usb4000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * Hardware trigger modes for the USB4000 spectrometer.
 */
public class USB4000TriggerMode extends ExternalTriggerMode {

    /**
     * Normal mode.
     */
    public static final int USB4K_TRIGGER_MODE_NORMAL = 0;
    /**
     * Software trigger mode.
     */
    public static final int USB4K_TRIGGER_MODE_SOFTWARE = 1;
    /**
     * Hardware level-triggered mode.
     */
    public static final int USB4K_TRIGGER_MODE_LEVEL = 2;
    /**
     * Normal shuttered mode.
     */
    public static final int USB4K_TRIGGER_MODE_NORMAL_SHUTTERED = 3;
    /**
     * Hardware edge-triggered mode.
     */
    public static final int USB4K_TRIGGER_MODE_EDGE = 4;

    /** Creates a new instance of USB4000TriggerMode */
    public USB4000TriggerMode(int extTrgMode) {
        super(extTrgMode);
    }

    @Override
    public String toString() {
        // The initial empty string is always replaced, since every branch of the switch assigns
        // retval.
        String retval = new String();

        switch (getExternalTriggerMode()) {
            case USB4K_TRIGGER_MODE_NORMAL:
                retval = "Normal";
                break;
            case USB4K_TRIGGER_MODE_SOFTWARE:
                retval = "Software";
                break;
            case USB4K_TRIGGER_MODE_LEVEL:
                retval = "H/W Level";
                break;
            // Here 3 means shuttered normal mode, whereas USB2kpTriggerMode uses 3 for external
            // sync.
            case USB4K_TRIGGER_MODE_NORMAL_SHUTTERED:
                retval = "Normal (shuttered)";
                break;
            case USB4K_TRIGGER_MODE_EDGE:
                retval = "H/W Edge";
                break;
            // Any value outside 0 through 4, such as 5 or -1, lands here; unlike
            // USB2kpTriggerMode, no self-triggered hardware value gets its own label.
            default:
                retval = "Unknown";
        }

        return retval;
    }

    private static String __extern__ = "__extern__\n"
            + "<init>,(I)V\n"
            + "toString,()Ljava/lang/String;\n";
}
