/*
 * String constants naming the IPv4 and IPv6 network types.
 */
package com.ralvadex.omnidriver.constants;

public class NetworkType 
{
	public static final String IP4 = "IPv4";
	public static final String IP6 = "IPv6";

	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,()V\n";
}
