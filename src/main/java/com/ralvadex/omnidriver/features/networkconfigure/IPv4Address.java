/*
 * Holds an IPv4 address as raw bytes, prints it in dotted form and parses dotted text back into an
 * instance. Parsing returns null rather than throwing on malformed input.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

public class IPv4Address
{
    protected byte[] quads = new byte[4];
    public IPv4Address(byte[] addr)
    {
        // The array is kept as given, not copied, and getAddress hands back that same array, so a
        // change made through either reference shows up in toString.
        quads = addr;
    }
    public byte[]getAddress()
    {
        return quads;
    }
    public String toString()
    {
        String retval = "";
        // Each byte is masked with 0xFF so it prints unsigned, which turns the byte -56 into 200.
        // Indices 0 to 3 are read, so the array needs at least four bytes.
        for(int i=0; i<3; i++)
            retval = retval + Integer.toString((quads[i] & 0xFF) ) + ".";
        retval = retval + (quads[3] & 0xFF);
        return retval;
    }
    public static IPv4Address createFromDottedQuad(String str)
    {
        if((null==str) || (str.length()<4))
            return null;
        String [] quads = str.split("\\.");
        if(quads.length != 4)
            return null;
        byte []addr = new byte[4];
        int value;
        for(int i=0;i<quads.length;i++)
        {
            try
            {
                value = Integer.parseInt(quads[i]);
                // Each part must parse as a decimal integer from 0 to 255. A part such as 256 or x
                // makes the whole parse return null.
                if((value<0) || (value>255))
                    return null;
                addr[i] = (byte)value;
            }
            catch(Exception ex)
            {
                return null;
            }
        }
        return new IPv4Address(addr);
    }
    
	// $$NetworkConfigure_BEGIN$$
	private static String __extern__ = "__extern__\n"
	+ "<init>,([B)V\n"
    + "getAddress,()[B\n"
    + "toString,()Ljava/lang/String;\n"
    + "createFromDottedQuad,(Ljava/lang/String;)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;\n";
	// $$NetworkConfigure_END$$
}
