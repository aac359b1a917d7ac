package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STS;

/**
 * This class provides an implementation of the GPIO feature for the STS spectrometers.
 */
public class GPIOImpl_STS extends GPIOImpl_OBP
{
    /** Defines the number of lines of GPIO available on the STS spectrometer. */
    private static final int NUMBER_OF_GPIO = 4;

    public GPIOImpl_STS(STS sts, USBInterface usbInt)
    {
        // The STS object serves as the Ocean Binary Protocol provider. Four pins give a mask of
        // 0x000F.
        super(sts, usbInt, NUMBER_OF_GPIO);
    }
    
    private static String __extern__=
            		"__extern__\n"+
            		"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STS;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n";
}
