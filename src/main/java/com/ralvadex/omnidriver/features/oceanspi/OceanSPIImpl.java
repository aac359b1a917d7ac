/*
 * Translates each OceanSPI call into one message for the OceanBinaryProtocolProvider passed in at
 * construction. Each getter packs the bus index (and chip select where needed) into a
 * little-endian parameter buffer, sends it with queryDevice, rejects a missing or too-short reply
 * with an IOException, and widens the reply into an int. Each setter packs the bus index and the
 * new value the same way and sends it with sendCommandToDevice. No state is kept apart from the
 * provider, so the calls need no particular order.
 */
package com.ralvadex.omnidriver.features.oceanspi;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The OceanSPIImpl implementation of the OceanSPI feature block.
 */
public class OceanSPIImpl extends USBFeature implements OceanSPI
{
	/**
	 * Every method in this class sends its traffic through this provider rather than through the
	 * USB interface handed to the superclass.
	 */
	protected OceanBinaryProtocolProvider device;

	public OceanSPIImpl(OceanBinaryProtocolProvider d, USBInterface u)
	{
		super(u);
		device = d;
	}

	public byte[] getSPIBytes(byte[] bytes, int nToRead) throws IOException
	{
		// The real buffer to send consists of 2 don't-care header bytes, with
		// the passed in buffer appended to it.
		// Allocate 2 byte's worth of extra space, and copy the passed-in byte
		// array to the out array, offset by 2 bytes.
		int len = Math.min(bytes.length, nToRead);
		// The buffer sent is two leading zero bytes plus the payload. For example, 5 input bytes
		// with nToRead 3 give a 5-byte buffer that holds only the first 3 input bytes, starting at
		// index 2.
		byte[] out = new byte[len + 2];
		out[0] = 0;
		out[1] = 0;
		System.arraycopy(bytes, 0, out, 2, len);

		// The raw reply is returned without any length check.
		return device.queryDevice(0x500010, out);
	}
	
	
	public int getNumberOfBuses() throws IOException
	{
		byte[] result = device.queryDevice(0x500000, null);
		if (null == result || result.length < 1)
		{
			throw new IOException("Failed to get number of buses.");
		}
		// Arrays.copyOf pads a short reply with zeros (or cuts a long one to 4 bytes), so the
		// value is read as unsigned. A one-byte reply of 0xFF becomes {0xFF,0,0,0}, which reads as
		// 255, not -1.
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getNumberOfChipSelects(int bus) throws IOException
	{
		// Only the low 8 bits of the bus index are sent. A value of 256 would reach the device as
		// 0.
		byte[] params = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus).array();
		byte[] result = device.queryDevice(0x500001, params);
		if (null == result || result.length < 1)
		{
			throw new IOException("Failed to get number of chip selects.");
		}
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getMaxMasterFrequency(int bus) throws IOException
	{
		// The buffer is four bytes long: the bus byte followed by three zero bytes.
		byte[] params = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus).array();
		byte[] result = device.queryDevice(0x500002, params);
		if (null == result || result.length < 4)
		{
			throw new IOException("Failed to get result value.");
		}
		// The reply is wrapped directly rather than padded, so the earlier check for at least 4
		// bytes keeps getInt from underflowing. Any bytes beyond the first four are ignored.
		return ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getMaxSlaveFrequency(int bus) throws IOException
	{
		byte[] params = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus).array();
		byte[] result = device.queryDevice(0x500003, params);
		if (null == result || result.length < 4)
		{
			throw new IOException("Failed to get result value.");
		}
		return ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getBusControllerMode(int bus) throws IOException
	{
		byte[] params = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus).array();
		byte[] result = device.queryDevice(0x500100, params);
		if (null == result || result.length < 1)
		{
			throw new IOException("Failed to get control mode.");
		}
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getBusTransferMode(int bus, int chipSelect)throws IOException
	{
		// The bus byte is sent first and the chip-select byte second.
		byte[] params = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus)
								  .put((byte)chipSelect).array();
		byte[] result = device.queryDevice(0x500101, params);
		if (null == result || result.length < 1)
		{
			throw new IOException("Failed to get transfer mode.");
		}
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getPolarity(int bus, int chipSelect)throws IOException
	{
		byte[] params = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus)
								  .put((byte)chipSelect).array();
		byte[] result = device.queryDevice(0x500102, params);
		if (null == result || result.length < 1)
		{
			throw new IOException("Failed to get polarity mode.");
		}
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getChipSelectDelay(int bus) throws IOException
	{
		byte[] params = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus).array();
		byte[] result = device.queryDevice(0x500103, params);
		if (null == result || result.length < 1)
		{
			throw new IOException("Failed to get result value.");
		}
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public int getBusWaitStateDelay(int bus) throws IOException
	{
		byte[] params = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus).array();
		byte[] result = device.queryDevice(0x500104, params);
		// This reply must hold at least two bytes, unlike the single byte the other padded getters
		// accept.
		if (null == result || result.length < 2)
		{
			throw new IOException("Failed to get result value.");
		}
		return ByteBuffer.wrap(Arrays.copyOf(result, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public void setClockSpeed(int bus, int speed) throws IOException
	{
		// Five bytes are sent: the bus byte, then the speed as a 4-byte little-endian int. A speed
		// of 1000000 follows the bus byte as 40 42 0F 00.
		byte[] params = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus)
								  .putInt(speed).array();
		// The success flag returned here is ignored, so a failed setter still returns normally.
		device.sendCommandToDevice(0x500090, params);
	}

	public void setBusControllerMode(int bus, int mode) throws IOException
	{
		byte[] params = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus)
								  .put((byte)mode).array();
		device.sendCommandToDevice(0x500110, params);
	}

	public void setBusTransferMode(int bus, int chipSelect, int transferMode)throws IOException
	{
		byte[] params = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus)
								  .put((byte)chipSelect)
								  .put((byte)transferMode).array();
		device.sendCommandToDevice(0x500111, params);
	}

	public void setPolarity(int bus, int chipSelect, int polarity)throws IOException
	{
		byte[] params = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
						  	.put((byte)bus)
								.put((byte)chipSelect)
								.put((byte)polarity).array();
		device.sendCommandToDevice(0x500112, params);
	}

	public void setChipSelectDelay(int bus, int delay) throws IOException
	{
		byte[] params = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
							        .put((byte)bus)
							        .put((byte)delay).array();
		device.sendCommandToDevice(0x500113, params);
	}

	public void setBusWaitStateDelay(int bus, int period) throws IOException
	{
		// The period is cut to 16 bits and sent little-endian after the bus byte. A period of
		// 70000 is sent as 4464.
		byte[] params = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
								  .put((byte)bus)
								  .putShort((short)period).array();
		device.sendCommandToDevice(0x500114, params);
	}


	public void saveSPISettings() throws IOException
	{
		// The null parameter sends the command with no payload.
		boolean success = device.sendCommandToDevice(0x500020, null);
		// saveSPISettings is the only method here that turns a false result from
		// sendCommandToDevice into an IOException.
		if (false == success)
		{
			throw new IOException("Failed to save settings.");
		}
	}

}
