package com.ralvadex.omnidriver.features.networksource;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

/**
 * Class to scan network for spectrometers.
 * <p>
 */
public class MulticastScan
{
  protected String multicastAddress = "239.239.239.239";
  protected int multicastPort = 57357;
  protected int multicastTTL = 3;
  /**
   * Receive timeout for each local address's socket; listening on that address ends once no reply
   * arrives within this many milliseconds.
   */
  protected int ioTimeoutMS = 300;
  protected int maximumDevices = 200;

  protected HashSet   <String>                localIPs = new HashSet<String>();
  protected List      <MulticastRemoteDevice> remoteDevices = new ArrayList<MulticastRemoteDevice>();

  /**
   * Constructor for this class with default values for parameters.
   */
  public MulticastScan()
  {}

  /**
   * Constructor for this class with specified address and port.
   * @param multicastAddrIN IP address to broadcast for spectrometers.
   * @param multicastPortIN Port to broadcast for spectrometers.
   */
  public MulticastScan( String multicastAddrIN, int multicastPortIN )
  {
    multicastAddress = multicastAddrIN;
    multicastPort = multicastPortIN;
  }

  /**
   * Constructor for this class with specified timeout for multicasting.
   * @param multicastTTLIN Time to live: maximum number of network hops.
   * @param ioTimeoutIN timeout in milliseconds to stop scanning.
   */
  public MulticastScan( int multicastTTLIN, int ioTimeoutIN )
  {
    multicastTTL = multicastTTLIN;
    ioTimeoutMS = ioTimeoutIN;
  }
  
  /**
   * Constructor for this class with all parameters specified.
   * @param multicastAddrIN multicast address to be used to find spectrometers over the network
   * @param multicastPortIN port to be used to find spectrometers over the network
   * @param multicastTTLIN Time to live: maximum number of network hops.
   * @param ioTimeoutIN  timeout in milliseconds to stop scanning.
   * @param maximumDevicesIN maximum number of devices.
   */
  public MulticastScan( String multicastAddrIN, int multicastPortIN, int multicastTTLIN, int ioTimeoutIN, int maximumDevicesIN )
  {
    multicastAddress = multicastAddrIN;
    multicastPort = multicastPortIN;
    multicastTTL = multicastTTLIN;
    ioTimeoutMS = ioTimeoutIN;
    maximumDevices = maximumDevicesIN;
  }

  /**
   * Returns the list of MulticastRemoteDevices.
   * <p>
   * @return  list of MulticastRemoteDevices found. 
   *        Will be empty if no doMulticastScan has been done.
   */
  public List<MulticastRemoteDevice> getRemoteDevices()
  {
    // This is the live list, which each scan clears and refills, so callers holding it see later
    // scans.
    return remoteDevices;
  }

  /**
   * Gets the local (this computer) ip addresses.
   * <p>
   * @return  the local ip addresses.
   */
  public HashSet<String> getLocalIPs()
  {
    // This is the live set, which findLocalIPs clears and rebuilds.
    return localIPs;
  }

  /**
   * This function will scan the network for spectrometers.
   * It records them in the remoteDevices list.
   *
   * @return the list of remote network spectrometers that responded.
   * @throws IOException
   */
  public List<MulticastRemoteDevice> doMulticastScan()
  throws IOException
  {
    return doMulticastScan( multicastAddress, multicastPort, multicastTTL, ioTimeoutMS, maximumDevices );
  }

  /**
   * This function will scan the network for spectrometers with the given parameters.
   * It records them in the remoteDevices list.
   * @param multicastAddrIN multicast address to be used to find spectrometers over the network
   * @param multicastPortIN port to be used to find spectrometers over the network
   * @param multicastTTLIN Time to live: maximum number of network hops.
   * @param ioTimeoutIN  timeout in milliseconds to stop scanning.
   * @param maximumDevicesIN maximum number of devices.
   *
   * @return the list of remote network MulticastRemoteDevices that responded.
   * @throws IOException if it could not join an adapter's multicast group
   */
  public List<MulticastRemoteDevice> doMulticastScan( String multicastAddrIN, int multicastPortIN, int multicastTTLIN, int ioTimeoutIN, int maximumDevicesIN )
  throws IOException
  {
    // The arguments replace the stored settings, so later calls to the no-argument scan reuse
    // them.
    multicastAddress = multicastAddrIN;
    multicastPort = multicastPortIN;
    multicastTTL = multicastTTLIN;
    ioTimeoutMS = ioTimeoutIN;
    maximumDevices = maximumDevicesIN;

      // Results of a previous scan are dropped. uniqueIDs removes duplicate replies across all
      // adapters within this one scan.
      remoteDevices.clear();
      HashSet<String> uniqueIDs = new HashSet<String>();

      // Must run before receiving: replies from these addresses are this host's own request coming
      // back, and they are skipped.
      this.findLocalIPs();

      Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
      // Counts new devices over all adapters and is never reset within a scan; see the limit check
      // at the end of the receive loop.
      int addrCount = 0;
      while( netInterfaces.hasMoreElements() )
      {
        NetworkInterface intf = netInterfaces.nextElement();
        // Same filter as findLocalIPs, so every address a request is sent from is also in the set
        // used to skip this host's own packets.
        if( intf.supportsMulticast() == true && intf.isLoopback() == false && false != intf.isUp() )
        {
          Enumeration<InetAddress> addrs = intf.getInetAddresses();
          while( addrs.hasMoreElements() )
          {
            InetAddress localInetAddr = addrs.nextElement();
            if( false == (localInetAddr instanceof Inet4Address) )
              continue;

            // InetAddress.toString() contains a '/'. Local and remote addresses are stripped the
            // same way, so the contains() checks compare strings of the same form.
            String localAddr = localInetAddr.toString().replaceAll("/","");
            // One socket per local IPv4 address, bound to the discovery port so it also receives
            // the replies.
            MulticastSocket multicastSocket = new MulticastSocket( multicastPort );
            try
            {
            multicastSocket.setSoTimeout( ioTimeoutMS );
            multicastSocket.setTimeToLive( multicastTTL );
            multicastSocket.setReuseAddress( true );

            InetAddress multicastGroup = InetAddress.getByName( multicastAddress );
            // Set the interface before joining, so both the join and the outgoing request go
            // through this adapter.
            multicastSocket.setInterface( localInetAddr );
            multicastSocket.joinGroup( multicastGroup );

            // 64-byte discovery request
            byte sendBuffer[] = new byte[ 64 ];
            sendBuffer[0] = -63;
            sendBuffer[1] = -64;
            sendBuffer[3] = 0;
            sendBuffer[9] = 1;
            sendBuffer[40] = 20;
            sendBuffer[60] = -59;
            sendBuffer[61] = -60;
            sendBuffer[62] = -61;
            sendBuffer[63] = -62;
            // The request goes to the group on the same port the socket listens on. This host's
            // own copy arrives here too.
            DatagramPacket sendPacket = new DatagramPacket( sendBuffer, sendBuffer.length, multicastGroup, multicastPort );
            multicastSocket.send( sendPacket );

            boolean bDone = false;
            do
            {
              // Fresh 64-byte buffer for each reply. A longer datagram is cut to its first 64
              // bytes.
              byte responseBuffer[] = new byte[ 64 ];
              DatagramPacket receivePacket = new DatagramPacket( responseBuffer, responseBuffer.length );
  
              try
              {
                // Blocks for at most ioTimeoutMS. A timeout or any other I/O error ends only this
                // address's loop, not the whole scan.
                multicastSocket.receive( receivePacket );
              }
              catch( SocketTimeoutException ex )
              {
                bDone = true;
              }
              catch( IOException ex )
              {
                bDone = true;
              }
  
              if( bDone == false )
              {
                // A skipped echo of this host's own request goes straight back to receive, without
                // passing the checks at the end of the loop.
                String remoteAddr = receivePacket.getAddress().toString().replaceAll("/","");

                // If it is me broadcasting, skip this response
                if( localIPs.contains(remoteAddr) )
                  continue;
    
                int remotePort = receivePacket.getPort();

                // Check for and parse out serial number
                int serialNumLen = 0;
                int serialNumOffset = 0;
                // Bytes are signed, so a length byte of 128 or more counts as absent. A positive
                // byte 23 gives the length of a serial starting at 24. Otherwise byte 40 minus 20
                // gives the length at 44; for example, 28 gives 8 bytes at offsets 44 to 51. If
                // neither test holds, the serial is empty.
                if( responseBuffer[ 23 ] > 0 )
                {
                  serialNumLen = responseBuffer[ 23 ];
                  serialNumOffset = 24;
                }
                else
                if( responseBuffer[ 40 ] > 20 )
                {
                  serialNumLen = responseBuffer[ 40 ] - 20;
                  serialNumOffset = 44;
                }
                // Keeps the copy inside the buffer: at most 40 bytes from offset 24, or 20 bytes
                // from offset 44.
                if( serialNumLen > responseBuffer.length - serialNumOffset )
                  serialNumLen = responseBuffer.length - serialNumOffset;

                byte byteA[] = new byte[ serialNumLen ];
                System.arraycopy( responseBuffer, serialNumOffset, byteA, 0, serialNumLen );
                String serialNum = new String( byteA, "UTF-8" );

                // A device counts once per address, port and serial together. A device heard on
                // several adapters keeps the local address of the first adapter that heard it.
                String uniqueId =  remoteAddr + "-" + remotePort + "-" + serialNum;
                if( false == uniqueIDs.contains(uniqueId) )
                { 
                  addrCount++;

                  uniqueIDs.add( uniqueId );
                  remoteDevices.add( new MulticastRemoteDevice( remoteAddr, remotePort, serialNum, localAddr ) );
                }
              }

              if( bDone )
                break;
              // addrCount is never reset, so once it reaches maximumDevices, every later address
              // stops after its first reply that is not an echo.
              if (addrCount >= maximumDevices)
                break;
            } while( true );

            // Shutdown the multicast socket
            multicastSocket.leaveGroup( multicastGroup );
            }
            finally
            {
            multicastSocket.close();
            }
          }
        }
      }

    // The same list object that getRemoteDevices returns.
    return remoteDevices;
  }

  /**
   * Rebuilds localIPs from the interfaces that are up, support multicast and are not loopback.
   * Only their IPv4 addresses are kept, with the '/' removed.
   */
  public HashSet<String> findLocalIPs()
  throws IOException
  {
    localIPs.clear();

    Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
    while( netInterfaces.hasMoreElements() )
    {
      NetworkInterface intf = netInterfaces.nextElement();
      if( intf.supportsMulticast() == true && intf.isLoopback() == false && false != intf.isUp() )
      {
        Enumeration<InetAddress> addrs = intf.getInetAddresses();
        while( addrs.hasMoreElements() )
        {
          InetAddress addr = addrs.nextElement();
          if( false == (addr instanceof Inet4Address) )
            continue;

          localIPs.add( addr.toString().replaceAll("/","") );
        }
      }
    }

    return localIPs;
  }
}
