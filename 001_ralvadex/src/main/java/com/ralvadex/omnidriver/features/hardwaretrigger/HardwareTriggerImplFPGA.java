/*
 * Sets the base class's outgoing endpoint to address 0x01 with a 512-byte maximum packet, so mode
 * commands are sent there. The simulated trigger does nothing.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class HardwareTriggerImplFPGA extends HardwareTriggerImpl
{
    private static final short DATA_OUT          = (short) 0x01;
    private static final short MAX_PACKET_SIZE   = (short) 512;
    
    public HardwareTriggerImplFPGA( USBInterface usbInt, ExternalTriggerMode[] supportedModes )
    {
        super( usbInt, supportedModes );
        // Until this assignment the endpoint is null, and the inherited setExternalTriggerMode
        // depends on it.
        this.dataOutEndPoint = new USBEndpointDescriptor((byte)7, (byte)5, DATA_OUT, (byte)2, MAX_PACKET_SIZE, (byte)0);
    }
    
	public void sendSimulatedTriggerSignal() throws IOException
    {
	    /* Not implemented for FPGA-based spectrometers. */
    }
}
