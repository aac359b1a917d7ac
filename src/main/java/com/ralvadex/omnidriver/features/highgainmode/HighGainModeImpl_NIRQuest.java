package com.ralvadex.omnidriver.features.highgainmode;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * NIRQuest variant. It uses endpoint 1 out and 0x81 in with 512-byte packets, a 4-byte 0x6A 0x44
 * command, and stores the default in the EEPROM slot directly.
 */
public class HighGainModeImpl_NIRQuest
extends HighGainModeImpl
{

	// EEPROM slot holding the high gain mode setting
	protected final int HIGH_GAIN_SLOT = 0x11; // 17

	private static final short DATA_OUT = 1;
	private static final short LOW_SPEED_DATA_IN = 0x0081; // 129

	private static final short MAX_PACKET_SIZE = 512;


	public HighGainModeImpl_NIRQuest (USBInterface usb, Spectrometer spec)
	{
		super(usb, spec);

		dataOutEndPoint = new USBEndpointDescriptor(
				(byte)7 /*bLength*/,
				(byte)5 /*bDescriptorType*/,
				DATA_OUT /*wEndpoint*/,
				(byte)2 /*attributes*/,
				MAX_PACKET_SIZE /*maxPacketSize*/,
				(byte)0 /*interval*/);

		lowSpeedInEndPoint = new USBEndpointDescriptor(
				(byte)7 /*bLength*/,
				(byte)5 /*bDescriptorType*/,
				LOW_SPEED_DATA_IN /*wEndpoint*/,
				(byte)2 /*attributes*/,
				MAX_PACKET_SIZE /*maxPacketSize*/,
				(byte)0 /*interval*/);

	}

	/**
	 * Sets detector gain mode
	 *
	 * @param gain mode state true for on, false for off
	 */
	public void setHighGain(boolean gain) throws IOException
	{
		synchronized (out)
		{

			// send the command
			if(gain)
			{
				// The gain flag travels in byte 2; only the first 4 bytes are sent.
				out[0] = 0x6A;
				out[1] = 0x44;
				out[2] = 0x01;
				out[3] = 0x00;
			}
			else
			{
				out[0] = 0x6A;
				out[1] = 0x44;
				out[2] = 0x00;
				out[3] = 0x00;
			}
			usb.bulkOut(dataOutEndPoint,out,4);
		}
	}

	/**
	 * Sets the boot up value of the high-gain mode
	 *
	 * @param gain mode state true for on, false for off
	 */
	public void setHighGainDefault(boolean gain) throws IOException
	{
		// The lock order is in, then out, the same as getHighGainDefault, so the two methods
		// cannot deadlock each other.
		synchronized (in)
		{
			// The same value 17 serves as the slot number, the read length and the write length.
			int slotLen = HIGH_GAIN_SLOT;
			synchronized (out)
			{
				// get the current eeprom state so that we can write back
				// the same thing except the high gain setting we're changing
				out[0] = 0x05;
				out[1] = (byte) slotLen;
				usb.bulkOut(dataOutEndPoint,out,2);
				usb.bulkIn(lowSpeedInEndPoint,in, slotLen);
				// The reply is copied into out so the write sends back the bytes just read. Bytes
				// 0 and 1 are then overwritten with the write opcode and slot.
				for (int jj = 0; jj < HIGH_GAIN_SLOT; jj++)
				{
					out[jj] = in[jj];
				}

				// write back the eeprom, all unchanged except for the high gain setting
				out[0] = 0x06;
				out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(slotLen));
				if(gain)
				{
					// Byte 10 holds the flag, the same byte getHighGainDefault reads.
					out[10] = 0x01;
				}
				else
				{
					out[10] = 0x00;
				}

				usb.bulkOut(dataOutEndPoint, out, slotLen);
				// the EEPROM write command takes a while to complete
				try
				{
					// Waits 200 ms for the write to finish before the locks are released and
					// another command is allowed.
					Thread.sleep(200);
				}
				catch ( InterruptedException e )
				{
					logger.severe("EEPROM write might not have completed. Please verify.");
					// An interruption is reported as IOException; the thread's interrupt flag is
					// not restored.
					throw new IOException("EEPROM write might not have completed. Please verify.");
				}
			}
		}
	}

 /**
   * Gets whether high-gain mode will be initially enabled from EEPROM
   */
   public boolean getHighGainDefault()throws IOException
  {
	   byte highGainSetting;

	   synchronized (in)
	   {
		   synchronized (out)
		   {
			   // read the eeprom slot holding the high gain setting
			   out[0] = 0x05;
			   out[1] = (byte) HIGH_GAIN_SLOT;
			   usb.bulkOut(dataOutEndPoint,out,2);
			   // Reads 17 bytes into in, with byte 10 holding the flag.
			   usb.bulkIn(lowSpeedInEndPoint,in, HIGH_GAIN_SLOT);
			   highGainSetting = in[10];
		   }
	   }

	   // Only exactly 0x01 counts as enabled; any other byte value returns false.
	   if(highGainSetting == 0x01)
	   {
		   return true;
	   }
	   else
	   {
		   return false;
	   }
   }


   private static String __extern__="__extern__\n"
      + "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"
      + "setHighGain,(Z)V\n"
          + "setHighGainDefault,(Z)V\n"
          + "getHighGainDefault,()Z\n";

}
