package com.ralvadex.omnidriver.features.spibus;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;

public abstract class SPIBusImpl extends USBFeature implements SPIBusGUIProvider {

  protected String featurePath = "spibus.SPIBusPanel";
  public USBEndpointDescriptor dataOutEndPoint = null;
  public USBEndpointDescriptor lowSpeedInEndPoint = null;


  public SPIBusImpl (USBInterface usbInt) {
    super(usbInt);
  }

  /**
   * Sends and receives the specified number of bytes through the SPI bus.
   * @param message Message to send.
   * @param readLength number of bytes to send.
   * @return The bytes read from the SPI bus.
   */
  public byte[] getSPIBytes (byte[] message, int readLength) throws IOException {
    // Locks in before out; other code holding both buffers must take them in the same order to
    // avoid deadlock.
    synchronized(in) {
      synchronized(out) {
        byte[] spiResult = new byte[readLength];
        out[0] = 98;
        // Frame is command byte, length byte, then the payload, so readLength 3 sends 5 bytes;
        // message must hold at least readLength bytes.
        out[1] = (byte)readLength;
        for(int i=0; i<readLength; i++) {
          out[i+2] = message[i];
        }
        usb.bulkOut(dataOutEndPoint, out, readLength+2);
        // The reply has one leading byte before the data, so readLength+1 bytes are read and index
        // 0 is skipped.
        usb.bulkIn(lowSpeedInEndPoint, in, readLength+1);
        for(int i=1; i<=readLength; i++) {
          spiResult[i-1] = in[i];
        }
        logger.fine("Performed a read/write on on the SPI bus.");
        return spiResult;
      }
    }
  }

  public String[] getFeatureGUIClassnames() {
    return new String[] {panelPath+"."+featurePath};
  }

};
