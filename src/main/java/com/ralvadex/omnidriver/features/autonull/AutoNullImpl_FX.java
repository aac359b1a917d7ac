/*
 * Autonull settings for a device driven through a binary-protocol provider, using the same message
 * types and byte order as AutoNullImpl_Blaze. Getters query the device and decode a 4-byte reply
 * with reply[0] as the low byte; setters store the value in the cache, then send it low byte first
 * and drop any IOException. recordSettings refreshes the cache by querying both values.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AutoNullImpl_FX extends AutoNullImpl
{
  protected OceanBinaryProtocolProvider device;

  public AutoNullImpl_FX(OceanBinaryProtocolProvider device, USBInterface parent)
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

      // A missing or short reply and an IOException both give an offset of 0.
      if ((null == reply) || (reply.length < 4)) {
        return 0;
      }

      int darkValue = ByteRoutines.makeDWord(reply[3], reply[2], reply[1], reply[0]);

      return darkValue;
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
      // Encodes low byte first: -1 becomes 0xFF four times, so negative offsets are sent in two's
      // complement.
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

      // A short or missing reply gives 65535.0, while an IOException falls through to 1.0 below.
      if ((null == reply) || (reply.length < 4)) {
        return 65535.0D;
      }

      double value = 0.0D;
      // The int from makeDWord is widened to long and then to double, so any value it returns is
      // kept exactly.
      long saturationValue = ByteRoutines.makeDWord(reply[3], reply[2], reply[1], reply[0]);

      value = saturationValue;
      return value;
    }
    catch (IOException e)
    {
    }return 1.0D;
  }

  public void setSaturationValue(double val)
  {
    this.saturationValue = val;
    // The cast truncates toward zero; values beyond the int range are clamped by Java to
    // Integer.MAX_VALUE or Integer.MIN_VALUE before encoding.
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
