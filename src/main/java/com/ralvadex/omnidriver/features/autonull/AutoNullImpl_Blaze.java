/*
 * Autonull settings for a device reached through a binary-protocol provider: each getter queries
 * the device and decodes a 4-byte reply, and each setter encodes its value low byte first and
 * sends it. Setters cache the value before sending and ignore IOException, so the cache can differ
 * from the device after a failed send; recordSettings re-reads both values into the cache.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AutoNullImpl_Blaze extends AutoNullImpl
{
  protected OceanBinaryProtocolProvider device;

  public AutoNullImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface parent)
  {
    super(parent);

    this.device = device;
  }

  public int getBaseOffsetValue()
  {
    int cmdType = 1052833;
    try
    {
      byte[] args = { 0 };
      byte[] reply = this.device.queryDevice(cmdType, args);

      // A missing or short reply, like an IOException, yields an offset of 0.
      if ((null == reply) || (reply.length < 4)) {
        return 0;
      }

      // Bytes are passed in reverse so reply[0] is the low byte, matching the order the setter
      // sends.
      int offsetValue = ByteRoutines.makeDWord(reply[3], reply[2], reply[1], reply[0]);

      return offsetValue;
    }
    catch (IOException e)
    {
      return 0;
    }
  }

  public void setBaseOffsetValue(int val)
  {
    this.darkValue = val;
    int cmdType = 1052849;
    try
    {
      // Low byte first: 1000 (0x3E8) goes out as 0xE8, 0x03, 0x00, 0x00.
      byte[] args = new byte[4];
      args[0] = ((byte)(val & 0xFF));
      args[1] = ((byte)((val >> 8) & 0xFF));
      args[2] = ((byte)((val >> 16) & 0xFF));
      args[3] = ((byte)((val >> 24) & 0xFF));
      this.device.sendCommandToDevice(cmdType, args);
    }
    catch (IOException e)
    {
    }
  }

  public double getSaturationValue()
  {
    int cmdType = 1052832;
    try
    {
      byte[] args = { 0 };
      byte[] reply = this.device.queryDevice(cmdType, args);

      if ((null == reply) || (reply.length < 4)) {
        // Failures here, a short reply or an IOException, yield 1.0 rather than 0.
        return 1.0D;
      }

      long saturationValue = ByteRoutines.makeDWord(reply[3], reply[2], reply[1], reply[0]);

      return saturationValue;
    }
    catch (IOException e)
    {
    }return 1.0D;
  }

  public void setSaturationValue(double val)
  {
    this.saturationValue = val;
    // Truncated toward zero before encoding: 1500.9 is sent as 1500.
    int value = (int)val;
    int cmdType = 1052848;
    try
    {
      byte[] args = new byte[4];
      args[0] = ((byte)(value & 0xFF));
      args[1] = ((byte)((value >> 8) & 0xFF));
      args[2] = ((byte)((value >> 16) & 0xFF));
      args[3] = ((byte)((value >> 24) & 0xFF));
      this.device.sendCommandToDevice(cmdType, args);
    }
    catch (IOException e)
    {
    }
  }

  public void recordSettings()
  {
    this.darkValue = getBaseOffsetValue();
    this.saturationValue = getSaturationValue();
  }

  public int getMaxSaturationValue()
  {
    return 18;
  }

  private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetBaseOffsetValue,()I\nsetBaseOffsetValue,(I)V\ngetSaturationValue,()D\nsetSaturationValue,(D)V\nrecordSettings,()V\ngetMaxSaturationValue,()I\n";
}
