package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

/**
 * Implementation of the LightSource interface for the Ocean Binary Protocol.
 *  
 *
 */
public abstract class LightSourceImpl_OBP extends LightSourceImpl {

  protected OceanBinaryProtocolProvider
  oceanBinaryProtocol;

  /**
   * Initialize this feature implementation for the Ocean Binary Protocol
   * @param obp  Ocean Binary Protocol interface implementation
   * @param usb  USB interface for the spectrometer
   */
  public LightSourceImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usb) {
    super(usb);
    // Kept for every light source command; the USB interface goes only to the base class.
    oceanBinaryProtocol = obp;
    	
  }

/* (non-Javadoc)
 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#setLightSourceEnable(int, int, boolean)
 */
public void setLightSourceEnable(int idx, int iLamp, boolean enable) throws IOException {

	  // Payload is module index, lamp index, then 1 or 0. Each index is cut to its low byte, so
	  // 256 goes out as 0.
	  byte[] cmd = new byte[3];
	  cmd[0] = (byte)idx;
	  cmd[1] = (byte)iLamp;
	  cmd[2] = (enable ? (byte)1 : (byte)0);
	  oceanBinaryProtocol.sendCommandToDevice(0x810031, cmd);
	
}

/* (non-Javadoc)
 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#getLightSourceEnable(int, int)
 */
public boolean getLightSourceEnable(int idx, int iLamp) throws IOException {

	  byte[] cmd = new byte[2];
	  cmd[0] = (byte)idx;
	  cmd[1] = (byte)iLamp;
	  byte[] ret = oceanBinaryProtocol.queryDevice(0x810021, cmd);
	  if ((null == ret) || (0 == ret.length)) {
		  throw new IOException("Failed to query light source status.");
	  }
	  else {
		  // Only the first reply byte is read; any nonzero value counts as enabled.
		  return (0 == ret[0]) ? false : true;
	  }

}

/* (non-Javadoc)
 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#setLightSourceIntensity(int, int, double)
 */
public void setLightSourceIntensity(int idx, int iLamp, double intensity) throws IOException {

  byte[] cmd = new byte[6];
  cmd[0] = (byte)idx;
  cmd[1] = (byte)iLamp;
  // intensity is sent as a little-endian IEEE 754 float
  int intVal = Float.floatToIntBits((float)intensity);
  // Example: 1.0 gives bits 0x3F800000, sent as 00 00 80 3F. The double is first narrowed to
  // float, so extra precision is lost.
  cmd[2] = (byte)(intVal&0xff);
  cmd[3] = (byte)((intVal>>8)&0xff); 
  cmd[4] = (byte)((intVal>>16)&0xff);
  cmd[5] = (byte)((intVal>>24)&0xff);
	  oceanBinaryProtocol.sendCommandToDevice(0x810051, cmd);

}

/* (non-Javadoc)
 * @see com.ralvadex.omnidriver.features.lightsource.LightSource#getLightSourceIntensity(int, int)
 */
public double getLightSourceIntensity(int idx, int iLamp) throws IOException {

  byte[] cmd = new byte[2];
  cmd[0] = (byte)idx;
  cmd[1] = (byte)iLamp;
  byte[] ret = oceanBinaryProtocol.queryDevice(0x810041, cmd);
  // A reply shorter than four bytes cannot hold a float; extra bytes are ignored.
  if ((null == ret) || (ret.length < 4)) {
	  throw new IOException("Failed to query light source status.");
  }
  else {
      // Masking with 0xff stops the sign extension of negative bytes from overwriting the higher
      // bytes.
      int bits = (ret[0] & 0xff)
           | ((ret[1] & 0xff) << 8)
           | ((ret[2] & 0xff) << 16)
           | ((ret[3] & 0xff) << 24);
      return (double)Float.intBitsToFloat(bits);
  }
	

}

}
