/*
 * Reads and writes the device's autonulling settings over bulk USB endpoints and caches them in
 * the inherited fields. Each setter sends one 17-byte message holding the new value, the other
 * cached value and both cached flags, so those should be current, for example by calling
 * recordSettings first. recordSettings requests the slot and refreshes all four fields from the
 * reply.
 */
package com.ralvadex.omnidriver.features.autonull;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public class AutoNullFX2 extends AutoNullImpl
{
  /**
   * Slot number sent as the second header byte of both the write message and the read request.
   */
  public final byte SLOT_AUTONULLING = 17;
  private static final short DATA_OUT = 1;
  private static final short LOW_SPEED_DATA_IN = 129;
  private static final short MAX_PACKET_SIZE = 512;

  public USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte)7, (byte)5, DATA_OUT, (byte)2, MAX_PACKET_SIZE, (byte)0);

  /**
   * Address 129 is 0x81, endpoint 1 with the USB in-direction bit set; recordSettings reads its
   * reply here.
   */
  public USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte)7, (byte)5, LOW_SPEED_DATA_IN, (byte)2, MAX_PACKET_SIZE, (byte)0);

  public AutoNullFX2(USBInterface parent)
  {
    super(parent);
  }

  public int getBaseOffsetValue()
  {
    return this.darkValue;
  }

  public void setBaseOffsetValue(int val)
  {
    writeAutonulling(val, this.saturationValue);
    this.darkValue = val;
  }

  public double getSaturationValue()
  {
    return this.saturationValue;
  }

  public void setSaturationValue(double val)
  {
    writeAutonulling(this.darkValue, val);
    this.saturationValue = val;
  }

  /**
   * Holds the out lock so that one message's header and payload cannot interleave with
   * recordSettings using the same buffer. The cached values change only after the write succeeds.
   */
  private void writeAutonulling(int darkValue, double saturationValue)
  {
    synchronized (this.out)
    {
      // Autonulling slot payload: enable flags, then dark and saturation values low byte first
      byte[] fullArray = new byte[15];

      fullArray[0] = ByteRoutines.getLowByte((short)this.enabled);

      fullArray[1] = ByteRoutines.getLowByte((short)this.temperatureCompensatationEnabled);

      fullArray[2] = ByteRoutines.getLowByte((short)darkValue);

      fullArray[3] = ByteRoutines.getHighByte((short)darkValue);

      // Truncated toward zero, then the short casts keep only the low 16 bits: 70000.7 becomes
      // 70000, sent as 4464 (0x1170), bytes 0x70 then 0x11.
      int targetValue = (int)saturationValue;

      fullArray[4] = ByteRoutines.getLowByte((short)targetValue);

      fullArray[5] = ByteRoutines.getHighByte((short)targetValue);
      try
      {
        this.out[0] = 6;

        this.out[1] = SLOT_AUTONULLING;

        // Payload bytes 6 to 14 stay zero, so out bytes 8 to 16 go out as zero; the length of 17
        // covers the two header bytes plus all 15 payload bytes.
        System.arraycopy(fullArray, 0, this.out, 2, 15);

        this.usb.bulkOut(this.dataOutEndPoint, this.out, 17);
      }
      catch (IOException ioe)
      {
        throw new RuntimeException(ioe);
      }
    }
  }

  public void recordSettings()
  {
    // Locks in before out so that the request and the reply it waits for form one exchange that no
    // other thread can split.
    synchronized (this.in)
    {
      synchronized (this.out)
      {
        try
        {
          this.out[0] = 5;

          this.out[1] = SLOT_AUTONULLING;

          this.usb.bulkOut(this.dataOutEndPoint, this.out, 2);

          this.usb.bulkIn(this.lowSpeedInEndPoint, this.in, 17);

          // Reply bytes line up with the write payload shifted by the two header bytes: flags at 2
          // and 3, offset at 4 and 5, saturation at 6 and 7.
          this.enabled = this.in[2];

          this.temperatureCompensatationEnabled = this.in[3];

          this.darkValue = ByteRoutines.makeWord(this.in[5], this.in[4]);

          // The two upper bytes are passed as zero, so only the 16-bit saturation from bytes 6 and
          // 7 is kept.
          long temp = ByteRoutines.makeDWord((byte)0, (byte)0, this.in[7], this.in[6]);

          this.saturationValue = temp;
        }
        catch (IOException ioe)
        {
          throw new RuntimeException(ioe);
        }
      }
    }
  }

  public int getMaxSaturationValue()
  {
    return 18;
  }

  private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\ngetBaseOffsetValue,()I\nsetBaseOffsetValue,(I)V\ngetSaturationValue,()D\nsetSaturationValue,(D)V\nrecordSettings,()V\ngetMaxSaturationValue,()I\n";
}
