package com.ralvadex.omnidriver.features.networkconfigure;

/**
 * A container object to hold the SSID returned by scanning for WiFi
 * access points.
 *
 */
public class WiFiSSID
{
  private final byte[] ssid;

  /**
   * Constructor
   *
   * @param id the SSID of the access point.
   */
  public WiFiSSID( byte[] id )
  {
    this.ssid = id;
  }

  /**
   * Gets the SSID of the WiFi access point.
   *
   * @return the SSID
   */
  public byte[] getSSID()
  {
    return this.ssid;
  }

  public String toString()
  {
    // Decodes the raw SSID bytes with the platform default charset, so bytes that are not valid
    // text may not convert back unchanged.
    return new String(this.ssid);
  }
}
