/*
 * Gives the base trigger command its endpoint on FPGA devices: bulk-out endpoint 1 with 512-byte
 * packets. The endpoint is built in the constructor so that the inherited setExternalTriggerMode
 * has a target. Simulated triggers are not sent, and the call returns without touching the device.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class HardwareTriggerImplFPGA
   extends HardwareTriggerImpl
{
   private static final short DATA_OUT = 1;
   private static final short MAX_PACKET_SIZE = 512;

   public HardwareTriggerImplFPGA(USBInterface usbInt,ExternalTriggerMode[] supportedModes)
   {
      super(usbInt,supportedModes);

      // The fields follow the standard USB endpoint descriptor: a 7-byte length, descriptor type 5
      // for an endpoint, and attributes 2 for bulk transfer.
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
      // no-op on FPGA
   }

   private static String __extern__="__extern__\n"
      + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;)V\n"
      + "sendSimulatedTriggerSignal,()V\n";

}
