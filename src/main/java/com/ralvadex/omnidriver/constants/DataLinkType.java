/*
 * String constants naming data link kinds: loopback, wired Ethernet, Wi-Fi and USB RNDIS/CDC;
 * instances hold no state.
 */
package com.ralvadex.omnidriver.constants;

public class DataLinkType 
{
	public static final String LOOPBACK = "LOOPBACK";
	public static final String WIRED_ETHERNET = "WIRED_ETHERNET";
	public static final String WIFI = "WIFI";
	public static final String USB_RNDIS_CDC = "USB_RNDIS_CDC";
	
	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,()V\n";
}
