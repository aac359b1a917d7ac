/*
 * String constants naming the open and WPA2 Wi-Fi security settings.
 */
package com.ralvadex.omnidriver.constants;

public class WiFiSecurity 
{
	public static final String OPEN = "Open";
	public static final String WPA2 = "WPA2";
	
	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,()V\n";
}
