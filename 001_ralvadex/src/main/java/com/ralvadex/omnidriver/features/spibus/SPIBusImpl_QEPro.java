package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;

import java.io.IOException;

public class SPIBusImpl_QEPro extends SPIBusImpl {
  
  protected QEPro spectrometer;

  public SPIBusImpl_QEPro(QEPro qe, USBInterface usb) {
    super(usb);
    spectrometer = qe;
  }

  /**
   * Sends and receives the specified number of bytes through the SPI bus.
   * @param message Message to send.
   * @param readLength number of bytes to send.
   * @return The bytes read from the SPI bus.
   */
  public byte[] getSPIBytes(byte[] message, int readLength) throws IOException {
    // Caps the length at the message size, so a 3-byte message with readLength 8 sends only 3
    // bytes.
    readLength = Math.min(message.length, readLength);
    // Payload starts at index 2, after two zero bytes.
    byte[] data = new byte[readLength+2];
    data[0] = 0; // MSB
    data[1] = 0;
    System.arraycopy(message, 0, data, 2, readLength);
    return spectrometer.queryDevice(5242896, data);
  }

  public String[] getFeatureGUIClassnames() {
    return new String[] {panelPath+"."+featurePath};
  }

};
