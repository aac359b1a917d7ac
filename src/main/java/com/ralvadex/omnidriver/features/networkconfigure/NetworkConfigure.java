/*
 * Declares the operations for configuring a device's wired and WiFi network settings: DHCP client,
 * static IPv4 addresses, gateway, MAC address, self test, interface enable, gigabit mode, and WiFi
 * SSID, mode, security, passphrase and DHCP server. Per-interface methods take an integer
 * interface index.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

import java.io.IOException;

public interface NetworkConfigure
{
    // Wired Ethernet operations
    boolean isDHCPEnabled(int iface);
    void setDHCPEnable(int iface, boolean en);
    /**
     * An address is read or removed by its position in the interface's list, and is added together
     * with its prefix length.
     */
    IPv4SubnetAddress getIPv4Address(int iface, int index);
    void addIPv4Address(int iface, IPv4SubnetAddress addr);
    void removeIPv4Address(int iface, int index);
    IPv4Address getIPv4Gateway(int iface);
    void setIPv4Gateway(int iface, IPv4Address gateway);
    boolean supportsMulticast();
    void writeMACAddress(int iface, String mac) throws IOException;
    String readMACAddress(int iface) throws IOException;
    boolean runSelfTest(int iface) throws IOException;
    
    // Both Wired and Wifi interfaces
    int getNumberOfInterfaces();
    boolean isInterfaceEnabled(int iface);
    void setInterfaceEnable(int iface, boolean en);
    void saveSettings();
    
    // Wired gigE specifics
    boolean hasGigabitEnable();
    boolean isGigabitEnabled();
    void setGigabitEnable(boolean en);

    // WiFi specific operations
    WiFiSSID getSSID();
    void setSSID(WiFiSSID ssid);
    String getWiFiMode();
    void setWiFiMode(String mode);
    String getWiFiSecurity();
    void setWiFiSecurity(String type);
    void setWiFiPassphrase(WiFiPassphrase passphrase);
    boolean isDhcpServer();
    void setDhcpServer(boolean en);
    IPv4SubnetAddress getDhcpBaseAddress();
    void setDhcpBaseAddress(IPv4SubnetAddress addr);
    
}
