/*
 * Immutable holder that pairs a group socket address with a local address and a network interface.
 * The constructor only stores the three references, and each getter returns one of them unchanged.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;

public class InterfaceBoundAddress
{
    private final InetAddress interfaceAddress;
    private final InetSocketAddress groupAddress;
    private final NetworkInterface networkInterface;
    
    /**
     * The parameter order (group, then local address, then interface) differs from the field
     * order. No argument is checked for null.
     */
    public InterfaceBoundAddress(InetSocketAddress group, InetAddress localAddress, NetworkInterface netIface)
    {
        this.groupAddress = group; this.interfaceAddress = localAddress; this.networkInterface = netIface;
    }
    public InetAddress getInterfaceAddress()
    {
        return this.interfaceAddress;
    }
    public InetSocketAddress getGroupAddress()
    {
        return this.groupAddress;
    }
    public NetworkInterface getNetworkInterface()
    {
        return this.networkInterface;
    }
    
	// $$NetworkConfigure_BEGIN$$
	private static String __extern__ = "__extern__\n"
	+ "<init>,(Ljava/net/InetSocketAddress;Ljava/net/InetAddress;Ljava/net/NetworkInterface;)V\n"
    + "getInterfaceAddress,()Ljava/net/InetAddress;\n"
    + "getGroupAddress,()Ljava/net/InetSocketAddress;\n"
    + "getNetworkInterface,()Ljava/net/NetworkInterface;\n";
	// $$NetworkConfigure_END$$
    
}
