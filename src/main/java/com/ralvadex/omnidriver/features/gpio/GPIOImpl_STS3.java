/*
 * Uses the GPIOImpl_OBP2 logic with four pins, so the pin mask is 0x000F. The constructor then
 * assigns device and usb again from the same arguments.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

public class GPIOImpl_STS3 extends GPIOImpl_OBP2
{
    private static final int NUMBER_OF_GPIO = 4;
    
    public GPIOImpl_STS3( OceanBinaryProtocolProvider obp, USBInterface usbInt )
    {
        super( obp, usbInt, NUMBER_OF_GPIO );
        device = obp;
        usb = usbInt;
    }
    
}
