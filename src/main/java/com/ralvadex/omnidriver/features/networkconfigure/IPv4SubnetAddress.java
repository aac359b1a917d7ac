/*
 * Adds a prefix length to an IPv4 address. The length is either given directly or found by
 * counting the netmask's leading one bits, and toString prints the dotted address followed by a
 * slash and the length.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

public class IPv4SubnetAddress extends IPv4Address
{
    protected int maskLength;
    public IPv4SubnetAddress(byte []address, int length)
    {        
        super(address);
        maskLength = length;
    }
    public int getMaskLength()
    {
        return maskLength;
    }
    public IPv4SubnetAddress(byte[] address, byte[] netmask)
    {
        super(address);
        int length = 0;
        for(int b = 0; (b < netmask.length) && (b < 4); b++)
        {
            for(int shift = 7; shift>=0; shift--)
            {
                int bit = 1<<shift;
                if ( (netmask[b] & bit) == 0)
                    break;
                else
                    length++;
            }
        }
        maskLength = length;
    }
    public String toString()
    {
        String base = super.toString();
        return base + "/" + maskLength;
    }  
    
	// $$NetworkConfigure_BEGIN$$
	private static String __extern__ = "__extern__\n"
	+ "<init>,([BI)V\n"
    + "getMaskLength,()I\n"
	+ "<init>,([B[B)V\n"
    + "toString,()Ljava/lang/String;\n";
	// $$NetworkConfigure_END$$        
}
