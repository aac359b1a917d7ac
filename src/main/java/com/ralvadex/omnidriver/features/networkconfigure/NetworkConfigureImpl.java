/*
 * Implements network configuration by turning each call into a binary protocol exchange with the
 * device. Getters use queryDevice and read the reply bytes, and setters use sendCommandToDevice
 * with a short payload whose first byte is normally the interface index. Gigabit calls fix that
 * index at 0 and WiFi calls fix it at 1. Most methods catch IOException and fall back to false,
 * null, 0 or a default string, so a failed exchange looks like a real answer. writeMACAddress and
 * runSelfTest instead let IOException reach the caller.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class NetworkConfigureImpl extends USBFeature implements NetworkConfigureGUIProvider
{
    /**
     * Every device exchange goes through this provider, which the constructor assigns.
     */
    protected OceanBinaryProtocolProvider device;
    /**
     * getFeatureGUIClassnames joins this path to the inherited panelPath to name the GUI class for
     * this feature.
     */
    protected String featurePath = "networkconfigure.NetworkConfigure";
    public NetworkConfigureImpl(OceanBinaryProtocolProvider binaryProtocol, USBInterface usbInt)
    {
        super(usbInt);
        this.device = binaryProtocol;
    }
    public boolean isDHCPEnabled(int iface)
    {
        byte []result;
        try
        {
            result = device.queryDevice(0xA00, new byte[]{(byte)iface});
        }
        catch(IOException ex)
        {
            return false;
        }
        // Any nonzero first reply byte counts as enabled, and a failed query reports false.
        return (0 != result[0]);
    }
    public void setDHCPEnable(int iface, boolean en)
    {
        byte [] command = new byte[2];
        // The payload is the interface index followed by 1 to enable or 0 to disable. The same
        // two-byte shape serves the other on/off setters.
        command[0] = (byte)iface; command[1] = (byte)( (en) ? 1 : 0);
        try
        {
            device.sendCommandToDevice(0xA10, command);
        }
        catch(IOException ex)
        {}
    }
    public IPv4SubnetAddress getIPv4Address(int iface, int index)
    {
        // The index is checked against the count the device reports. An out-of-range index, or a
        // failed count query that yields 0, returns null without querying for an address.
        int count = getIPv4AddressCount(iface);
        if( (index < 0) || (index >= count) )
            return null;
        byte [] result;
        byte [] command = new byte[2]; command[0] = (byte)iface; command[1] = (byte)index;
        try
        {
            result = device.queryDevice(0xA02, command);
        }
        catch(IOException ex)
        {
            return null;
        }
        // Reply bytes 0 to 3 are the address and byte 4 is the prefix length.
        byte []ipAddr = new byte[4];
        System.arraycopy(result, 0, ipAddr, 0, ipAddr.length);
        int maskLength = (int)result[4];
        return new IPv4SubnetAddress(ipAddr, maskLength);
    }
    public void addIPv4Address(int iface, IPv4SubnetAddress addr)
    {
        // The six-byte payload is the interface index, the four address bytes, then the prefix
        // length cast to a byte. addr must be non-null and hold at least four bytes.
        byte [] command = new byte[6];
        command[0] = (byte)iface;
        byte []addrBytes = addr.getAddress();
        System.arraycopy(addrBytes, 0, command, 1, 4);
        command[5] = (byte)addr.getMaskLength();
        try
        {
            device.sendCommandToDevice(0xA12, command);
        }
        catch(IOException ex)
        {}
    }
    public void removeIPv4Address(int iface, int index)
    {
        byte [] command = new byte[2];
        // The index is sent as given, without the count check that getIPv4Address makes.
        command[0] = (byte)iface; command[1] = (byte)index;
        try
        {
            device.sendCommandToDevice(0xA11, command);
        }
        catch(IOException ex)
        {}
    }
    public IPv4Address getIPv4Gateway(int iface)
    {
        byte []result;
        try
        {
            result = device.queryDevice(0xA08, new byte[]{(byte)iface});
        }
        catch(IOException ex)
        {
            return null;
        }
        // The whole reply array becomes the gateway address, and its toString reads the first four
        // bytes.
        return new IPv4Address(result);
    }
    public void setIPv4Gateway(int iface, IPv4Address gateway)
    {
        // The five-byte payload is the interface index followed by the gateway's four bytes.
        byte [] command = new byte[5];
        command[0] = (byte)iface;
        byte[]addrBytes = gateway.getAddress();
        System.arraycopy(addrBytes, 0, command, 1, 4);
        try
        {
            device.sendCommandToDevice(0xA18, command);
        }
        catch(IOException ex)
        {}
    }
    public boolean supportsMulticast()
    {
        // This is a fixed answer; nothing is sent to the device.
        return false;
    }
    public void writeMACAddress(int iface, String mac) throws IOException
    {
        byte [] data = new byte[7];
        data[0] = (byte)iface;

        // An index other than 0 or 1, a null string, or text that does not split into exactly six
        // colon-separated parts returns without sending anything.
        if( (iface<0) || (iface>1) || (null==mac) )
            return ;
        String [] digits = mac.split(":");
        if(6 != digits.length)
            return;
        byte [] addr = new byte[digits.length];
        // Each part is parsed as hexadecimal, so 0a becomes 10. A non-hex part throws
        // NumberFormatException to the caller.
        for(int i=0; i<digits.length; i++)
            addr[i] = (byte)Integer.parseInt(digits[i], 16);

        System.arraycopy(addr, 0, data, 1, 6);
        // The seven-byte payload is the interface index followed by the six address bytes. An
        // IOException from this send propagates.
        device.sendCommandToDevice(0x950, data);
    }
    public String readMACAddress(int iface) throws IOException
    {
        byte [] macAddress = new byte[6];
        byte [] address;
        try
        {
            // A failed query prints its stack trace and returns null. Only a null reply raises
            // IOException.
            address = device.queryDevice(0x940,
                                    new byte[]{(byte)iface});
        }
        catch(IOException ex2)
        {
            ex2.printStackTrace();
            return null;
        }
        if(null == address)
            throw new IOException("non exist");
        // At most six reply bytes are used. A shorter reply leaves the rest zero, so they print as
        // 00.
        int len = Math.min(macAddress.length, address.length);
        System.arraycopy(address, 0, macAddress, 0, len);
        String retval = "";
        for(int i=0; i<macAddress.length; i++)
        {
            // Each byte becomes two lowercase hex digits, high nibble first, with colons between,
            // so 0xA5 prints as a5 and six bytes give 17 characters.
            retval = retval + Character.forDigit( 0x0f & (macAddress[i]>>4), 16);
            retval = retval + Character.forDigit( 0x0f &macAddress[i], 16);
            if( (i+1) < macAddress.length)
                retval = retval + ":";
        }
        return retval;
    }
    public boolean runSelfTest(int iface) throws IOException
    {
        byte [] payload = new byte[4];
        // The index is packed least significant byte first into four bytes, so iface 1 becomes 1,
        // 0, 0, 0.
        payload[0] = (byte)(iface & 0x00FF);
        payload[1] = (byte)( (iface>>8) & 0x00FF);
        payload[2] = (byte)( (iface>>16) & 0x00FF);
        payload[3] = (byte)( (iface>>24)& 0x00FF);
        byte [] response = device.queryDevice(0x903, payload);
        // A null or empty reply becomes an IOException. Otherwise a nonzero first byte means the
        // test passed.
        if((null==response) || (0==response.length))
        {
            throw new IOException("Failed to query network self test status.");
        }
        return (response[0] != 0) ? true : false;
    }
    public int getNumberOfInterfaces()
    {
        // This is a fixed count, not queried. Elsewhere this class sends index 0 for gigabit calls
        // and index 1 for WiFi calls.
        return 2;
    }
    public boolean isInterfaceEnabled(int iface)
    {
        byte [] result;
        try
        {
            // A failed query reports the interface as disabled.
            result = device.queryDevice(0x902,
                                    new byte[]{(byte)iface});
        }
        catch(IOException ex)
        {
            return false;
        }
        result[0] = (byte)(result[0] & 0xFF);
        return (0 != result[0]);
    }
    public void setInterfaceEnable(int iface, boolean en)
    {
        byte[] command = new byte[2];
        command[0] = (byte)iface;
        command[1] = (byte)( (en) ? 1 : 0);
        try
        {
            device.sendCommandToDevice(0x912, command);
        }
        catch(IOException ex)
        {}
    }
    public void saveSettings()
    {
        // Command 0x911 is sent twice through one reused buffer, first with index 0 and then with
        // index 1. Each send has its own catch, so a failure on the first still lets the second go
        // out.
        byte [] command = new byte[1];
        // Save Ethernet configuration
        command[0] = 0;
        try
        {
            device.sendCommandToDevice(0x911, command);
        }
        catch(IOException ex)
        {}
        // Save WiFi configuration
        command[0] = 1;
        try
        {
            device.sendCommandToDevice(0x911, command);
        }
        catch(IOException ex)
        {}
    }
    public boolean hasGigabitEnable()
    {
        return true;
    }
    public boolean isGigabitEnabled()
    {
        byte []result;
        try
        {
            // Gigabit state is only ever read and set for index 0.
            result = device.queryDevice(0x920, new byte[]{0});
        }
        catch(IOException ex)
        {
            return false;
        }
        return (0 != result[0]);
    }
    public void setGigabitEnable(boolean en)
    {
        byte[] command = new byte[2];
        command[0] = 0; command[1] = (byte)( (en) ? 1 : 0);
        try
        {
            device.sendCommandToDevice(0x930, command);
        }
        catch(IOException ex)
        {}
    }
    public WiFiSSID getSSID()
    {
        byte []result;
        try
        {
            // The whole reply goes to WiFiSSID, and a failed query returns null.
            result = device.queryDevice(0x960, new byte[]{1});
        }
        catch(IOException ex)
        {
            return null;
        }
        return new WiFiSSID(result);
    }
    public void setSSID(WiFiSSID ssid)
    {
        byte[] ssidBytes = ssid.getSSID();
        // The payload length follows the SSID: index byte 1 and then every SSID byte, so an 8-byte
        // SSID makes a 9-byte command.
        byte[] command = new byte[ssidBytes.length + 1];
        command[0] = 1;
        System.arraycopy(ssidBytes, 0, command, 1, ssidBytes.length);
        try
        {
            device.sendCommandToDevice(0x970, command);
        }
        catch(IOException ex)
        {}
    }
    public String getWiFiMode()
    {
        // This zero-filled array is the fallback. If the query throws, result[0] stays 0 and the
        // mode reads as Client.
        byte [] result = new byte[2];
        try
        {
            result = device.queryDevice(0x961, new byte[]{1});
        }
        catch(IOException ex)
        {}
        // Code 0 maps to Client and 1 to Access Point. Any other code also reads as Client.
        switch(result[0])
        {
        case 0:
            return "Client";
        case 1:
            return "Access Point";
        }
        return "Client";
    }
    public void setWiFiMode(String mode)
    {
        byte [] command = new byte[2];
        command[0] = 1;
        command[1] = 0;
        // Only a case-insensitive match of Access Point sends 1; any other string sends 0. The
        // names that getWiFiMode returns therefore round-trip.
        if(mode.equalsIgnoreCase("Access Point"))
            command[1] = 1;
        try
        {
            device.sendCommandToDevice(0x971, command);
        }
        catch(IOException ex)
        {}
    }
    public String getWiFiSecurity()
    {
        byte [] result = new byte[2];
        try
        {
            result = device.queryDevice(0x962, new byte[]{1});
        }
        catch(IOException ex)
        {}
        // Code 1 reads as WPA2. Code 0, any other code, or a failed query (which leaves the
        // zero-filled array) reads as Open.
        switch(result[0])
        {
        case 0:
            return "Open";
        case 1:
            return "WPA2";
        }
        return "Open";
    }
    public void setWiFiSecurity(String mode)
    {
        byte [] command = new byte[2];
        command[0] = 1;
        command[1] = 0;
        // Only a case-insensitive WPA2 sends 1. Anything else sends 0, which getWiFiSecurity reads
        // back as Open.
        if(mode.equalsIgnoreCase("WPA2"))
            command[1] = 1;
        try
        {
            device.sendCommandToDevice(0x972, command);
        }
        catch(IOException ex)
        {}
    }
    public void setWiFiPassphrase(WiFiPassphrase passPhrase)
    {
        byte [] pp = passPhrase.getPassphrase();
        // The layout is the same as setSSID: index byte 1 followed by every passphrase byte.
        byte [] command = new byte[pp.length + 1];
        command[0] = 1;
        System.arraycopy(pp, 0, command, 1, pp.length);
        try
        {
            device.sendCommandToDevice(0x973, command);
        }
        catch(IOException ex)
        {}
    }
    public boolean isDhcpServer()
    {
        byte [] result;
        try
        {
            result = device.queryDevice(0x980, new byte[]{1});
        }
        catch(IOException ex)
        {
            return false;
        }
        // Unlike most getters here, this one checks for a null reply and reports it as false.
        if(null == result)
            return false;
        return (0 != result[0]);
    }
    public void setDhcpServer(boolean en)
    {
        byte [] command = new byte[2];
        command[0] = 1;
        command[1] = (byte)( (en) ? 1 : 0);
        try
        {
            device.sendCommandToDevice(0x990, command);
        }
        catch(IOException ex)
        {}
    }
    public IPv4SubnetAddress getDhcpBaseAddress()
    {
        byte [] result;
        try
        {
            result = device.queryDevice(0x981, new byte[]{1});
        }
        catch(IOException ex)
        {
            return null;
        }
        // A null reply returns null. Otherwise the layout matches getIPv4Address: bytes 0 to 3 are
        // the address and byte 4 is the prefix length.
        if(null==result)
            return null;
        byte [] ipAddr = new byte[4];
        System.arraycopy(result, 0, ipAddr, 0, ipAddr.length);
        int maskLength = (int)result[4];
        return new IPv4SubnetAddress(ipAddr, maskLength);
    }
    public void setDhcpBaseAddress(IPv4SubnetAddress base)
    {
        // The layout is the same six bytes as addIPv4Address, but with the index fixed at 1.
        byte [] command = new byte[6];
        command[0] = 1;
        byte[] addrBytes = base.getAddress();
        System.arraycopy(addrBytes, 0, command, 1, 4);
        command[5] = (byte)base.getMaskLength();
        try
        {
            device.sendCommandToDevice(0x991, command);
        }
        catch(IOException ex)
        {}
    }
    private int getIPv4AddressCount(int iface)
    {
        byte [] result;
        try
        {
            result = device.queryDevice(0xA01,
                                           new byte[]{(byte)iface});
        }
        catch(IOException ex)
        {
            return 0;
        }
        // The count byte is read unsigned, so 0xFF gives 255 rather than -1. A failed query yields
        // 0.
        int count = (0xFF & (int) result[0]);
        return count;
    }
    public String[]getFeatureGUIClassnames()
    {
        // Returns one class name: panelPath and featurePath joined by a dot.
        return new String[]{panelPath+"."+featurePath};
    }
    
    
	// $$NetworkConfigure_BEGIN$$
	private static String __extern__ = "__extern__\n"
	+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
	+ "writeMACAddress,(ILjava/lang/String;)V\n"
	+ "readMACAddress,(I)Ljava/lang/String;\n"
	+ "runSelfTest,(I)Z\n"
	+ "getNumberOfInterfaces,()I\n"
	+ "isInterfaceEnabled,(I)Z\n"
	+ "setInterfaceEnable,(IZ)V\n"
	+ "saveSettings,()V\n"
	+ "hasGigabitEnable,()Z\n"
	+ "isGigabitEnabled,()Z\n"
	+ "setGigabitEnable,(Z)V\n"
	+ "getSSID,()Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiSSID;\n"
	+ "setSSID,(Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiSSID;)V\n"
	+ "getWiFiMode,()Ljava/lang/String;\n"
	+ "setWiFiMode,(Ljava/lang/String;)V\n"
	+ "getWiFiSecurity,()Ljava/lang/String;\n"
	+ "setWiFiSecurity,(Ljava/lang/String;)V\n"
	+ "setWiFiPassphrase,(Lcom/ralvadex/omnidriver/features/networkconfigure/WiFiPassphrase;)V\n"
	+ "isDhcpServer,()Z\n"
	+ "setDhcpServer,(Z)V\n"
	+ "getDhcpBaseAddress,()Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;\n"
    + "setDhcpBaseAddress,(Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;)V\n"
    + "isDHCPEnabled,(I)Z\n"
    + "setDHCPEnable,(IZ)V\n"
    + "getIPv4Address,(II)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;\n"
    + "addIPv4Address,(ILcom/ralvadex/omnidriver/features/networkconfigure/IPv4SubnetAddress;)V\n"
    + "removeIPv4Address,(II)V\n"
    + "getIPv4Gateway,(I)Lcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;\n"
    + "setIPv4Gateway,(ILcom/ralvadex/omnidriver/features/networkconfigure/IPv4Address;)V\n"
    + "supportsMulticast,()Z\n"
    + "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
	// $$NetworkConfigure_END$$
}
