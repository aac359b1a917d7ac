/*
 * Maps a QE65000 external trigger mode number to a display name. The constructor passes the number
 * to ExternalTriggerMode, and toString reads it back with getExternalTriggerMode and matches it
 * against the four constants 0 to 3.
 */
package com.ralvadex.omnidriver.spectrometer.qe65000;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

/**
 * This class defines constants and behaviors for the trigger mode for the QE65000/S spectrometers.
 * @see ExternalTriggerMode
 */
public class QE65000TriggerMode
    extends ExternalTriggerMode
{
	
	public static final int QE65000_TRIGGER_MODE_NORMAL = 0;
	public static final int QE65000_TRIGGER_MODE_LEVEL  = 1;
	public static final int QE65000_TRIGGER_MODE_SYNC   = 2;
	public static final int QE65000_TRIGGER_MODE_EDGE   = 3;

    public QE65000TriggerMode(int mode)
    {
    	super(mode);
    }
    
    public String toString()
    {
        String retval = new String();

        // Each case sets the label and breaks, so mode 2 yields External Sync. A number outside 0
        // to 3 yields Unknown, because nothing in this class rejects it.
        switch(getExternalTriggerMode())
        {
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
    private static String __extern__ = "__extern__\n<init>,(I)V\ntoString,()Ljava/lang/String;\n";
}
