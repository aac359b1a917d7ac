/*
 * Gives the base class an outgoing endpoint at address 0x02 with a 64-byte maximum packet, which
 * the inherited mode command uses. Requests for a simulated trigger are accepted and do nothing.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public class HardwareTriggerImplNonFPGA extends HardwareTriggerImpl
{
    private static final short DATA_OUT          = (short) 0x02;
	private static final short MAX_PACKET_SIZE   = (short) 64;
	private static final short LOW_SPEED_DATA_IN = (short) 0x87;

	public HardwareTriggerImplNonFPGA( USBInterface usbInt, ExternalTriggerMode[] supportedModes )
	{
	    super( usbInt, supportedModes );
		// The endpoint must be set here, because the inherited setExternalTriggerMode sends to
		// dataOutEndPoint.
		this.dataOutEndPoint = new USBEndpointDescriptor((byte)7, (byte)5, DATA_OUT, (byte)2, MAX_PACKET_SIZE, (byte)0);
	}
	
	public void sendSimulatedTriggerSignal() throws IOException
    {
	    /* Not implemented for Non-FPGA-based spectrometers. */
    }
}
