/*
 * Autonull settings for a device driven through a binary-protocol provider with its own message
 * types, where queries send no arguments. Each getter decodes a 4-byte reply with reply[0] as the
 * low byte; setters cache the value, send it low byte first and drop any IOException. Unlike the
 * other implementations, the maximum saturation is read from the device instead of being fixed,
 * and recordSettings refreshes offset and saturation only.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AutoNullImpl_STS3 extends AutoNullImpl
{
  protected OceanBinaryProtocolProvider device;

  public AutoNullImpl_STS3(OceanBinaryProtocolProvider device, USBInterface parent)
  {
    super(parent);

    this.device = device;
  }

  public int getBaseOffsetValue()
  {
    int cmdType = 7427;
    try
    {
      byte[] reply = this.device.queryDevice(cmdType, null);

      // A missing or short reply, or an IOException, gives an offset of 0.
      if ((null == reply) || (reply.length < 4)) {
        return 0;
      }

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
    // Cached before the send, so the cache holds val even if the send fails.
    this.darkValue = val;
    int cmdType = 7428;
    try
    {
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
    int cmdType = 7425;
    try
    {
      byte[] reply = this.device.queryDevice(cmdType, null);

      // A missing or short reply reads as zero
      if ((null == reply) || (reply.length < 4)) {
        reply = new byte[4];
      }

      double value = 0.0D;
      // An IOException skips this decode and returns 1.0, unlike the 0.0 a short reply produces.
      int val = ByteRoutines.makeDWord(reply[3], reply[2], reply[1], reply[0]);

      value = val;

      return value;
    }
    catch (IOException e)
    {
    }return 1.0D;
  }

  public void setSaturationValue(double val)
  {
    this.saturationValue = val;
    // Truncated toward zero, then sent low byte first: 300.5 becomes 300, bytes 0x2C, 0x01, 0x00,
    // 0x00.
    int value = (int)val;
    int cmdType = 7426;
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
    try
    {
      // Reads the maximum from the device on each call; a missing or short reply or an IOException
      // gives 0.
      byte[] reply = this.device.queryDevice(7424, null);

      if ((null == reply) || (reply.length < 4)) {
        return 0;
      }

      int maxValue = ByteRoutines.makeDWord(reply[3], reply[2], reply[1], reply[0]);

      return maxValue;
    }
    catch (IOException e)
    {
    }return 0;
  }

  private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetBaseOffsetValue,()I\nsetBaseOffsetValue,(I)V\ngetSaturationValue,()D\nsetSaturationValue,(D)V\nrecordSettings,()V\ngetMaxSaturationValue,()I\n";
}
