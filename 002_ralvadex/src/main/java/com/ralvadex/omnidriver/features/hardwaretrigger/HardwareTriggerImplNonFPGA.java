/*
 * Gives the trigger feature the data-out endpoint it writes to: endpoint 2, OUT direction, bulk
 * transfer, 64-byte packets.
 */
package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class HardwareTriggerImplNonFPGA extends HardwareTriggerImpl {

	/**
	 * High bit clear marks the OUT direction under the USB standard.
	 */
	private static final short DATA_OUT = (short) 0x0002;
	private static final short LOW_SPEED_DATA_IN = (short) 0x0087;
	private static final short MAX_PACKET_SIZE = (short) 64;

    /**
     * @param usbInt used for communication with the spectrometer
     */
    public HardwareTriggerImplNonFPGA(USBInterface usbInt, ExternalTriggerMode[] supportedModes) {
        super(usbInt, supportedModes);
        // In standard USB descriptors, type 5 marks an endpoint and attribute 2 marks bulk
        // transfer, matching the bulkOut call in the superclass.
        dataOutEndPoint = new USBEndpointDescriptor((byte)7, // length
							(byte)5, // descriptor type
							(short)DATA_OUT, // endpoint number and direction
							(byte)2, // attributes
							(short)MAX_PACKET_SIZE,  // max packet size
							(byte)0); // interval
    }

    private static String __extern__ = "" + 
    	"__extern__\n" + 
    	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;)V\n";
}
