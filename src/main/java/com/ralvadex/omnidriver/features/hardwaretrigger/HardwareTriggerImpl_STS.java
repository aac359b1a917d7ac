/*
 * Sets trigger modes and sends software triggers for an STS spectrometer by passing command codes
 * and payloads to the STS object's sendCommandToDevice, not to a bulk endpoint. The overridden
 * getters read this class's own mode list and cached mode, not the base class's. A mode equal to
 * the cached one is not sent again. The cache is written only after the device reports success, so
 * after a failure the next identical request tries again.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.omnidriver.spectrometer.sts.STSTriggerMode;

import java.io.IOException;

public class HardwareTriggerImpl_STS extends HardwareTriggerImpl
{

   private Integer currentTriggerMode = null;

   private STSTriggerMode[] allModes = new STSTriggerMode[0];

   /** STS spectrometer  */
   protected STS spectrometer;

   public HardwareTriggerImpl_STS(STS sts, USBInterface usbInt, STSTriggerMode[] modes)
   {
      super(usbInt,modes);
      this.spectrometer=sts;
      allModes = modes;
   }

   public Integer getExternalTriggerMode()
   {
      return this.currentTriggerMode;
   }

   public ExternalTriggerMode[] getExternalTriggerModes()
   {
      return this.allModes;
   }

   /**
    * set trigger mode
    */
   public void setExternalTriggerMode (int mode) throws IOException
   {
   	//trigger mode already set to desired value
    if(null != this.currentTriggerMode && this.currentTriggerMode.intValue()==mode)
    	return;

   	byte[] data = new byte[1];
   	// The payload is one byte, and the cast keeps only the low 8 bits of mode.
   	data[0] = (byte)mode;
	boolean success = spectrometer.sendCommandToDevice(0x00110110,data);
    if(false==success) throw new IOException("Failed to set trigger mode.");

   	this.currentTriggerMode = new Integer(mode);
  }

   /**
    * send simulated trigger signal
    */
   public void sendSimulatedTriggerSignal() throws IOException
   {
   	// No payload is passed, and a false return is reported as an IOException.
   	boolean success = spectrometer.sendCommandToDevice(0x00110120,null,2);
   	if(false==success) throw new IOException("Failed to send simulated trigger signal. (EP2)");

   }

   private static String __extern__="__extern__\n"
   	+ "<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/spectrometer/sts/STSTriggerMode;)V\n"
    + "getExternalTriggerMode,()Ljava/lang/Integer;\n"
    + "getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n"
    + "setExternalTriggerMode,(I)V\n"
    + "sendSimulatedTriggerSignal,()V\n";

}
