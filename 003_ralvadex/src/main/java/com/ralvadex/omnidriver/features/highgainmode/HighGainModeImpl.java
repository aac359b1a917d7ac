package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;
import com.ralvadex.omnidriver.spectrometer.s8378Prototype.S8378;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * Generic high-gain feature. NIRQuest specs delegate entirely, and S8378 specs are called first.
 * Both the high-gain default and its stored value are kept in info slot 0x11 as text.
 */
public class HighGainModeImpl extends USBFeature
   implements HighGainModeGUIProvider

{
   private static final short DATA_OUT = 2;
   private static final short LOW_SPEED_DATA_IN = 0x0087; // 135
   private static final short MAX_PACKET_SIZE = 64;

   /**
    * Default endpoints are 2 for output and 0x87 for input, with 64-byte packets;
    * HighGainModeImpl_NIRQuest replaces both in its constructor.
    */
   public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
															(byte)7 /*bLength*/,
															(byte)5 /*bDescriptorType*/,
															DATA_OUT /*wEndpoint*/,
															(byte)2 /*attributes*/,
															MAX_PACKET_SIZE /*maxPacketSize*/,
															(byte)0 /*interval*/);

   public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
															(byte)7 /*bLength*/,
															(byte)5 /*bDescriptorType*/,
															LOW_SPEED_DATA_IN /*wEndpoint*/,
															(byte)2 /*attributes*/,
															MAX_PACKET_SIZE /*maxPacketSize*/,
															(byte)0 /*interval*/);

   protected String featurePath = "highgainmode.HighGainModePanel";

   /** Spectrometer object needed to query spec for capabilities */
   protected Spectrometer spec;


   public HighGainModeImpl (USBInterface usb, Spectrometer spec)
   {
      super(usb);
      this.spec = spec;
   }

   /**
    * Sets detector gain mode
    *
    * @param gain mode state true for on, false for off
    */
   public void setHighGain(boolean gain) throws IOException
   {
	  // The S8378 uses a different call for setting high gain mode.
	  //
	  // TODO Fix this to be generic
	  //
	  if(spec instanceof S8378)
	  {
		  ((S8378)spec).setHighGain(gain);
	  }

	  // NIRQuest sets high gain mode itself
	  if(spec instanceof NIRQuest)
	  {
		 ((NIRQuest)spec).setHighGain(gain);
		 // This return skips the 0x0C command below, so NIRQuest gets only its own call.
		 return;
	  }


		// The shared out buffer is locked so no other command can interleave its bytes.
		synchronized (out)
		{
			// The flag is sent as a 16-bit 0 or 1 after opcode 0x0C. For example, true sends 0x0C,
			// 0x01, 0x00.
			byte byteOn = 0;
			if(gain)
				byteOn = 1;
			out[0] = 0x0C;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(byteOn));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(byteOn));
			usb.bulkOut(dataOutEndPoint,out,3);
			logger.fine ("InGaAs detector gain mode set to (0:Low, 1:High): "+ byteOn);
		}
  }

  /**
    * Sets the initial value of the high-gain mode
    *
    * @param gain mode state true for on, false for off
    */
   public void setHighGainDefault(boolean gain) throws IOException
   {
	   // S8378 has no stored default
	   if(spec instanceof S8378)
	   {
		   return;
	   }

	   if(gain)
	   {
		   // Writes the exact strings that getHighGainDefault compares against.
		   spec.setInfo(0x11,"enabled");
	   }
	   else
	   {
		   spec.setInfo(0x11,"disabled");
	   }
   }


 /**
   * Gets whether high-gain mode will be initially enabled from EEPROM
   */
   public boolean getHighGainDefault()throws IOException
   {
	   // S8378 has no stored default
	   if(spec instanceof S8378)
	   {
		   return false;
	   }

	   String result = "";
	   // Any text other than "enabled" or "disabled", including an empty string, yields false. A
	   // null result would throw at equals.
	   result = spec.getInfo(0x11);

	   if(result.equals("enabled"))
	   {
		   return true;
	   }
	   else if(result.equals("disabled"))
	   {
		   return false;
	   }
	   else
	   {
		   System.out.println("No Default value for High Gain Mode enable found, defaulting to 'disabled'.");
		   return false;
	   }
   }

 /**
  * False only for S8378, matching the early returns in the default getter and setter.
  */
 public boolean hasHighGainDefault()
  {
    // S8378 has no stored default
    if(spec instanceof S8378)
    	return false;

    return true;
  }

  public String[] getFeatureGUIClassnames ()
  {
	  String[] guiClassNames;

	  guiClassNames = new String[1];
	  guiClassNames[0] = panelPath + "." + featurePath;
	  return guiClassNames;
  }

   private static String __extern__="__extern__\n"
      + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"
      + "setHighGain,(Z)V\n"
          + "setHighGainDefault,(Z)V\n"
          + "getHighGainDefault,()Z\n"
      + "hasHighGainDefault,()Z\n"
      + "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
