/*
 * Holds the fields of the older header layout. Every field starts zero-filled except the version
 * byte, which starts as GramsSPCConstants.VERSION_OLD. The class has no methods to set or
 * serialize these fields.
 */
package com.ralvadex.omnidriver.gramsspc;

public class GramsSPCOldHeader
{
	private byte   oftflags;
	private byte   oversn = GramsSPCConstants.VERSION_OLD;
	private byte[] oexp = new byte[2];
	private float  ofirst;
	private float  olast;
	private byte   oxtype;
	private byte   oytype;
	private byte[] oyear = new byte[2];
	private byte   omonth;
	private byte   oday;
	private byte   ohour;
	private byte   ominute;
	private byte[] ores = new byte[8];
	private byte[]	opeakpt = new byte[2];
	private byte[]	onscans = new byte[2];
	private float[] ospare = new float[7];
	private byte[] ocmnt = new byte[130];
	private byte[] ocatxt = new byte[30];
	private byte[] osubh1 = new byte[32];

	private static String __extern__= "__extern__\n"+    "<init>,()V\n"; 
}
