/*
 * Read-only record of one device that answered a multicast scan: its address and port, the serial
 * number taken from its reply, and the local address whose socket got the reply.
 */
package com.ralvadex.omnidriver.features.networksource;

public class MulticastRemoteDevice
{
  protected String ipAddress;
  protected int portNum;
  protected String serialNumber;
  protected String localIPAddress;

  public MulticastRemoteDevice( String ipAddressIN, int portNumIN, String serialNumIN, String localAddressIN )
  {
    ipAddress = ipAddressIN;
    portNum = portNumIN;
    serialNumber = serialNumIN;
    localIPAddress = localAddressIN;
  }

  public String getIPAddress()
  {
    return ipAddress;
  }

  public int getPortNum()
  {
    return portNum;
  }

  public String getSerialNumber()
  {
    return serialNumber;
  }

  public String getLocalIPAddress()
  {
    return localIPAddress;
  }
}
