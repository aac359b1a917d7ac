package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public class SPIBusImpl_FX extends SPIBusImpl {
  
  protected OceanBinaryProtocolProvider device;
  
  public SPIBusImpl_FX(OceanBinaryProtocolProvider device, USBInterface usbInt) {
    super(usbInt);
    this.device = device;
  }
  
  /**
   * Sends and receives the specified number of bytes through the SPI bus.
   * @param message Message to send.
   * @param readLength number of bytes to send.
   * @return The bytes read from the SPI bus.
   */
  public byte[] getSPIBytes (byte[] message, int readLength) throws IOException {   
    // Sends no more than the message holds, so a 4-byte message with readLength 10 sends 4 bytes.
    readLength = Math.min(message.length, readLength);   
    // Two leading zero bytes precede the payload, so the buffer is readLength+2 long.
    byte[] data = new byte[readLength+2];
    data[0] = 0; // MSB
    data[1] = 0;
    System.arraycopy(message, 0, data, 2, readLength);
    return device.queryDevice(5242896, data);
  }

  public String[] getFeatureGUIClassnames() {
    return new String[] {panelPath+"."+featurePath};
  }
}
