/*
 * Gives the base trigger command its endpoint on non-FPGA devices: bulk-out endpoint 2 with
 * 64-byte packets. The endpoint is assigned in the constructor, before any mode change can be
 * sent. sendSimulatedTriggerSignal does nothing, so calls to it return without contacting the
 * device.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class HardwareTriggerImplNonFPGA
   extends HardwareTriggerImpl
{
   private static final short DATA_OUT = 2;
   private static final short LOW_SPEED_DATA_IN = 0x0087;

   private static final short MAX_PACKET_SIZE = 64;

   public HardwareTriggerImplNonFPGA(USBInterface usbInt,ExternalTriggerMode[] supportedModes)
   {
      super(usbInt,supportedModes);

      // A standard USB endpoint descriptor: a 7-byte length, type 5 to mark an endpoint, and
      // attributes 2 to select bulk transfer.
      dataOutEndPoint = new USBEndpointDescriptor (
                                   (byte)7 /*bLength*/,
                                   (byte)5 /*bDescriptorType*/,
                                   DATA_OUT /*wEndpoint*/,
                                   (byte)2 /*attributes*/,
                                   MAX_PACKET_SIZE /*maxPacketSize*/,
                                   (byte)0 /*interval*/);
   }

   public void sendSimulatedTriggerSignal() throws IOException
   {
   }

   private static String __extern__="__extern__\n"
      + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;)V\n"
      + "sendSimulatedTriggerSignal,()V\n";

}
