package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;

/**
 * Extension of base trigger delay implementation adding a new conversion value for counts to microseconds 
 */
 
public class ExternalTriggerDelayImpl_USB2kp extends ExternalTriggerDelayImpl {
	
    /**
     * Two counts per microsecond. It has its own field because the base field is private.
     */
    private double countsPerMicros = 2.0;

    public ExternalTriggerDelayImpl_USB2kp(USBInterface usbInt) {
		super(usbInt);
	}
	
    /**
     * For example, 65535 counts / 2.0 = 32767.5 microseconds.
     */
    public double triggerDelayCountsToMicroseconds(int counts) {
        double microseconds = counts / countsPerMicros;
		return microseconds;
	}
	
	private static String __extern__ = "__extern__\n"
				+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
				+ "triggerDelayCountsToMicroseconds,(I)D\n";
}
