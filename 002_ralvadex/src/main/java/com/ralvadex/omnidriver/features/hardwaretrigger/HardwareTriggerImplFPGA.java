package com.ralvadex.omnidriver.features.hardwaretrigger;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class HardwareTriggerImplFPGA extends HardwareTriggerImpl {

	/**
	 * Bit 7 is clear, so this is OUT endpoint 1. 512 bytes is the USB high-speed bulk maximum.
	 */
	private static final short DATA_OUT = (short) 0x0001;
	private static final short MAX_PACKET_SIZE = (short) 512;

    /**
     * @param usbInt used for communication with the spectrometer
     */
    public HardwareTriggerImplFPGA(USBInterface usbInt, ExternalTriggerMode[] supportedModes) {
        super(usbInt, supportedModes);
        // This is a standard 7-byte USB endpoint descriptor: type 5 is ENDPOINT and attributes 2
        // mean bulk transfer.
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
