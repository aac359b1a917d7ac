/*
 * Holds a WiFi passphrase as raw bytes, storing and returning the same array without copying.
 */
package com.ralvadex.omnidriver.features.networkconfigure;

public class WiFiPassphrase
{
  private byte[] passphrase;

  public WiFiPassphrase( byte[] passphrase )
  {
    this.passphrase = passphrase;
  }

  public byte[] getPassphrase()
  {
    return this.passphrase;
  }
}
