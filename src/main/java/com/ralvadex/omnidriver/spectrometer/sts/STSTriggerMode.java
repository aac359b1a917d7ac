/*
 * Names the three STS trigger modes, normal 0, external 1 and internal 2, as an
 * ExternalTriggerMode whose toString gives a readable label; STS passes one instance of each to
 * its hardware trigger feature.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;

public class STSTriggerMode extends ExternalTriggerMode
{
   public static final int STS_TRIGGER_MODE_NORMAL   = 0;
   public static final int STS_TRIGGER_MODE_EXTERNAL = 1;
   public static final int STS_TRIGGER_MODE_INTERNAL = 2;
   
   public STSTriggerMode(int mode) {
      super(mode);
   }
   
   public String toString() {
      String retval = new String();
      
      // Any mode value outside 0 to 2 gives "Unknown" rather than throwing.
      switch (getExternalTriggerMode()) {
         case STS_TRIGGER_MODE_NORMAL:
            retval = "Normal";
            break;
         case STS_TRIGGER_MODE_EXTERNAL:
            retval = "External";
            break;
         case STS_TRIGGER_MODE_INTERNAL:
            retval = "Internal";
            break;
         default:
            retval = "Unknown";
      }
      return retval;
   }

   private static String __extern__ = new String() +
		"__extern__\n" +
		"<init>,(I)V\n" +
		"toString,()Ljava/lang/String;\n" +
		"";
}
