/*
 * Holds plug-in, device and index numbers as public ints; toString returns an empty string.
 */
package com.ralvadex.omnidriver.plugin;

public class SpectrometerPlugInInfo 
{
    public int plugInID;
    public int deviceID;
    public int plugInIndex;
    
    public String toString()
    {
	return "";
    }

    private static String __extern__ =
        "__extern__\n" +
        "<init>,()V\n" +
        "toString,()Ljava/lang/String;\n";
}
