/*
 * Reuses the base class behaviour but, once super has run, overwrites the inherited data-out and
 * low-speed data-in endpoint descriptors with addresses 0x02 and 0x87 and a 64-byte maximum packet
 * size.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

public class AdvancedVersionImpl_NIR
extends AdvancedVersionImpl {

    public AdvancedVersionImpl_NIR(USBInterface usbInt) {

        super(usbInt);

        // These assignments follow super(usbInt), so the descriptors replace any that the base
        // constructor set.
        dataOutEndPoint = new USBEndpointDescriptor(
                (byte) 7,
                (byte) 5,
                DATA_OUT, (byte) 2,
                MAX_PACKET_SIZE, (byte) 0);

        lowSpeedInEndPoint = new USBEndpointDescriptor(
                (byte) 7,
                (byte) 5,
                LOW_SPEED_DATA_IN, (byte) 0x02,
                MAX_PACKET_SIZE, (byte) 0);
    }

    private final static short DATA_OUT          = 0x0002;
    private final static short LOW_SPEED_DATA_IN = 0x0087;
    private final static short MAX_PACKET_SIZE   = 64;
}
