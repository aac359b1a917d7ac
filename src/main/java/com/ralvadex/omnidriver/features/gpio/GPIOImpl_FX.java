package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Class that implements the GPIO interface through the Ocean Binary Protocol.
 * 
 * Supported methods include reading and writing the GPIO direction and value
 * bits.
 * 
 * This GPIO interface has 8 bits.
 */
public class GPIOImpl_FX extends GPIOImpl_OBP {
    
    /**
     * This device has 8 GPIO pins, so the superclass masks cover bits 0 to 7 (0xFF).
     */
    private static final int NUMBER_OF_GPIO = 8;
    
    public GPIOImpl_FX(OceanBinaryProtocolProvider bn, USBInterface usbInt) {
        super(bn, usbInt, NUMBER_OF_GPIO);
        // Sets device and usb again from the same arguments already given to super.
        device = bn;
        usb = usbInt;
    }
    
    //contains list of methods in interfaces and their types.
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n";
}
