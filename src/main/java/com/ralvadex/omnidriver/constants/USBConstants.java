/*
 * Integer indices 0 to 3 naming one outgoing and three incoming USB endpoints.
 */
package com.ralvadex.omnidriver.constants;

public class USBConstants
{    
    public static final int EP_DATA_OUT         = 0;
    public static final int EP_HIGH_SPEED_IN_1  = 1;
    public static final int EP_HIGH_SPEED_IN_2  = 2;
    public static final int EP_DATA_IN          = 3;
}
