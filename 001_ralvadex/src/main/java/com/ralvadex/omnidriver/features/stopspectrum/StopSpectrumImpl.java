/*
 * Halts spectral acquisition by sending one three-byte command (opcode 30 and two bytes derived
 * from zero) over a fixed bulk-out endpoint, and names the GUI panel class for this feature.
 */
package com.ralvadex.omnidriver.features.stopspectrum;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class StopSpectrumImpl extends USBFeature implements StopSpectrumGUIProvider {

  protected String featurePath = "stopspectrum.StopSpectrumPanel";

  /**
   * Built from the static constants declared below; static fields are set before any instance
   * exists, so their later position does no harm.
   */
  public USBEndpointDescriptor dataOutEndPoint =
    new USBEndpointDescriptor((byte)0x07, (byte)0x05, DATA_OUT, (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
  
  private static final short DATA_OUT = 0x02;
  private static final short MAX_PACKET_SIZE = 0x40;
  
  public StopSpectrumImpl (USBInterface usbInt) {
	super(usbInt);
  }

  public void stopSpectralAcquisition () throws IOException {
	// Holding the lock on the shared out buffer stops other writers from changing the three bytes
	// before bulkOut sends them.
	synchronized(out) {
	  out[0] = 30;
	  out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(0));
	  out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(0));
	  usb.bulkOut(dataOutEndPoint, out, 3);
	  logger.fine("Spectral aquisition stopped.");
	}
  }
  
  public String[] getFeatureGUIClassnames () {
    return new String[] {panelPath+"."+featurePath};
  }

};
