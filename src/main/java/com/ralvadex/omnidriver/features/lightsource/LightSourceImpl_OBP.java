/*
 * Implements the light source enable and intensity calls by packing the module and lamp indices
 * into a small byte payload and passing it, with a fixed message code, to the protocol provider
 * given at construction. Setters use sendCommandToDevice and expect no reply. Getters use
 * queryDevice and decode the reply bytes, throwing IOException when the reply is null or too
 * short. The module and lamp counts stay abstract for device subclasses.
 */
package com.ralvadex.omnidriver.features.lightsource;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;

public abstract class LightSourceImpl_OBP
  extends LightSourceImpl
{

  protected OceanBinaryProtocolProvider oceanBinaryProtocol = null;

  public LightSourceImpl_OBP(
      OceanBinaryProtocolProvider obp, USBInterface usbInt)
  {
    super(usbInt);
    oceanBinaryProtocol = obp;
  }

  //////////////////////////////////////////////////
  // Set methods
  //////////////////////////////////////////////////

  public void setLightSourceEnable(int moduleIndex, int lampIndex, boolean state)
    throws IOException
  {
    byte[] payload = new byte[3];
  
    // Each index is cast to byte, so only its low 8 bits are sent; for example, an index of 256
    // goes out as 0.
    payload[0] = (byte) moduleIndex;   
    payload[1] = (byte) lampIndex;
    payload[2] = ( state ) ? (byte) 1 : (byte) 0;

    oceanBinaryProtocol.sendCommandToDevice(
        8454193, payload);
  }

  //////////////////////////////////////////////////
  // Get methods
  //////////////////////////////////////////////////

  public boolean getLightSourceEnable(int moduleIndex, int lampIndex)
    throws IOException
  {
    byte[] payload = new byte[2];
  
    payload[0] = (byte) moduleIndex;   
    payload[1] = (byte) lampIndex;

    byte[] result = oceanBinaryProtocol.queryDevice(
        8454177, payload);

    if ( null == result || 0 == result.length ) {
      throw new IOException("Failed to query light source status.");
    } else {
      // Only the first reply byte is read, and any nonzero value counts as enabled.
      return result[0] != 0;
    }
  }

  //////////////////////////////////////////////////
  // Set/Get methods
  //////////////////////////////////////////////////

  public void setLightSourceIntensity(
      int moduleIndex, int lampIndex, double stepCount)
    throws IOException
  {
    // The payload holds 2 index bytes followed by 4 bytes of float.
    byte[] payload = new byte[6];
    int dataWord, index;
  
    payload[0] = (byte) moduleIndex;   
    payload[1] = (byte) lampIndex;

    // Intensity is sent as a little-endian IEEE 754 float
    dataWord = Float.floatToIntBits((float)stepCount);
    // The double is narrowed to float first, so precision beyond float is lost. For example, 1.0
    // has bits 0x3F800000 and is sent as 00 00 80 3F.
    index = 2;
    payload[index++] = (byte) (dataWord & 0xFF);
    payload[index++] = (byte) ((dataWord >> 8) & 0xFF);
    payload[index++] = (byte) ((dataWord >> 16) & 0xFF);
    payload[index++] = (byte) ((dataWord >> 24) & 0xFF);

    oceanBinaryProtocol.sendCommandToDevice(
        8454225, payload);
  }

  public double getLightSourceIntensity(int moduleIndex, int lampIndex)
    throws java.io.IOException
  {
    byte[] payload = new byte[2];
    int value;
  
    payload[0] = (byte) moduleIndex;   
    payload[1] = (byte) lampIndex;

    byte[] result = oceanBinaryProtocol.queryDevice(
        8454209, payload);

    if ( null == result || result.length < 4 ) {
      throw new IOException("Failed to query light source status.");
    } 
    // Rebuilds the float in the same little-endian order the setter uses, ignoring any bytes past
    // the fourth. The & 0xFF mask stops negative bytes from sign-extending into higher bits.
    value  = ((int)(result[0]) & 0xFF);
    value |= ((int)(result[1]) & 0xFF) << 8;
    value |= ((int)(result[2]) & 0xFF) << 16;
    value |= ((int)(result[3]) & 0xFF) << 24;

    return Float.intBitsToFloat(value);
  }

}
