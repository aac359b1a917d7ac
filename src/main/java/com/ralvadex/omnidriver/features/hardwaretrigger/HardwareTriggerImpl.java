/*
 * Base class for per-device external trigger features. It stores the supported-mode list it is
 * given and sends a mode change to the spectrometer as a three-byte bulk-out command on
 * dataOutEndPoint. The base class leaves dataOutEndPoint null, so each subclass must assign it in
 * its constructor before any mode is sent. The last mode sent is cached, so asking again for the
 * same mode sends nothing. The out buffer stays locked for the whole sequence of checking, sending
 * and recording.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Each subclass of USB spectrometer that supports this feature has a device
 * specific implementation (subclass) of this class.
 *
 * @see Feature
 * @see USBInterface
 * @see USBFeature
 */
public abstract class HardwareTriggerImpl
   extends USBFeature
   implements HardwareTriggerGUIProvider
{
   private ExternalTriggerMode[] triggerModes = null;

   /**
    * Null until a mode has been sent without error, and getExternalTriggerMode returns it as it
    * is.
    */
   private Integer currentMode = null;

   protected String featurePath = "hardwaretrigger.HardwareTriggerPanel";

   /**
    * endpoint to send the trigger
    */
   public USBEndpointDescriptor dataOutEndPoint = null;

   public HardwareTriggerImpl (USBInterface usbInt,ExternalTriggerMode[] supportedModes)
   {
      super(usbInt);

      this.triggerModes = supportedModes;
   }

   public ExternalTriggerMode[] getExternalTriggerModes()
   {
      return this.triggerModes;
   }

   public Integer getExternalTriggerMode()
   {
      return this.currentMode;
   }

   /**
    * Set external trigger in mode...
    *
    * @param mode The following modes are supported:
    *        0 - normal
    *        1 - software trigger
    *        2 - external synchronization
    *        4 - external hardware trigger
    */
   public void setExternalTriggerMode (int mode)
      throws IOException
   {
      // Holding the lock on out makes the cache check, the buffer fill and the send one step for
      // every caller that also locks out.
      synchronized (out)
      {
         if (null != this.currentMode && this.currentMode.intValue() == mode)
         {
            logger.finest("Trigger mode already set, not pushing to device");
            return;
         }

         // For mode 4 the buffer becomes 0x0A, 0x04, 0x00: the command byte, then the mode's low
         // word, low byte first.
         out[0] = 0x0A;
         out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(mode));
         out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(mode));
         usb.bulkOut(dataOutEndPoint,out,3);

         // Reached only if bulkOut returned without throwing, so a failed send leaves the cached
         // mode unchanged.
         this.currentMode = new Integer(mode);

         logger.fine ("Set external trigger mode (0: Normal, 1:Software, 2:External Synchronization, 4:External Hardware): "+ mode);
      }
   }

   /**
    * Sends simulated trigger signal.
    */
   public void sendSimulatedTriggerSignal() throws IOException
   {

   }

   public String[] getFeatureGUIClassnames ()
   {
      String[] guiClassNames;

      guiClassNames = new String[1];
      // Gives panelPath followed by ".hardwaretrigger.HardwareTriggerPanel".
      guiClassNames[0] = panelPath + "."+featurePath;
      return guiClassNames;
   }

   private static String __extern__="__extern__\n"
      + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;)V\n"
      + "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n"
      + "getExternalTriggerMode,()Ljava/lang/Integer;\n"
      + "setExternalTriggerMode,(I)V\n"
      + "sendSimulatedTriggerSignal,()V\n"
      + "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
