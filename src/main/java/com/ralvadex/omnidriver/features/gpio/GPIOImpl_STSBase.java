/*
 * Passes an STSBase and its USB interface to GPIOImpl_OBP with a fixed count of four GPIO pins.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;

public class GPIOImpl_STSBase extends GPIOImpl_OBP
{
    private static final int NUMBER_OF_GPIO = 4;
    
    public GPIOImpl_STSBase( STSBase sts, USBInterface usbInt )
    {
        super( sts, usbInt, NUMBER_OF_GPIO );
    }
}
