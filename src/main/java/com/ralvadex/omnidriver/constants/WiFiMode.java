/*
 * String constants naming the client and access-point Wi-Fi modes.
 */
package com.ralvadex.omnidriver.constants;

public class WiFiMode 
{
	public static final String CLIENT = "Client";
	public static final String ACCESS_POINT = "Access Point";
	
	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,()V\n";
}
