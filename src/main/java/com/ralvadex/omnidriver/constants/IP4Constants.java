/*
 * String constants naming the TCP and UDP transports over IPv4.
 */
package com.ralvadex.omnidriver.constants;

public class IP4Constants
{
	public static final String TCP_IP4 = "TCP/IP";
	public static final String UDP_IP4 = "UDP/IP";
	
	private static String __extern__ = 	
		"__extern__\n" +
		"<init>,()V\n";
}
