/*
 * Holds one subfile entry: zero-filled 4-byte position and size buffers, plus a float time.
 */
package com.ralvadex.omnidriver.gramsspc;

public class GramsSPCSubfileEntry
{
	private byte[] ssfposn;
	private byte[] ssfsize;
	private float ssftime;

	public GramsSPCSubfileEntry()
	{
		ssfposn = new byte[4];
		ssfsize = new byte[4];
	}
	 private static String __extern__= "__extern__\n"+    "<init>,()V\n"; 
}
