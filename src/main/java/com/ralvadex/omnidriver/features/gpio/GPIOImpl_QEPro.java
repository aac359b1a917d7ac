/*
 * Passes the QEPro and its USB interface to GPIOImpl_OBP with a fixed count of 10 GPIO pins.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

public class GPIOImpl_QEPro extends GPIOImpl_OBP
{
    private static final int NUMBER_OF_GPIO = 10;
    
    public GPIOImpl_QEPro( QEPro qe, USBInterface usbInt )
    {
        super( qe, usbInt, NUMBER_OF_GPIO );
    }
}
