package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;

/**
 * This class provides an implementation of the GPIO feature for spectrometers
 * that are accessed using Ocean Binary Protocol messages.
 * For example: STS
 */
public abstract class GPIOImpl_OBP extends GPIOImpl
{
    /** Defines the number of bits of GPIO available on the spectrometer. */
    protected int numberOfPins;

		/**
		 * This is the mask of pins this instance drives. It is built in the constructor and sent
		 * with every set command.
		 */
		private int bitmask;

    protected OceanBinaryProtocolProvider device;

    /**
     * The only constructor.
     * @param obp the Ocean Binary Protocol provider used to talk to the device.
     * @param usbInt the USB interface associated with the device.
     * @param numberOfGPIO the number of GPIO pins expected for this implementation instance.
     */
    public GPIOImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usbInt, int numberOfGPIO)
    {
        // numberOfGPIO is also kept here, and it sets the mask built below.
        super(usbInt, numberOfGPIO);
        numberOfPins = numberOfGPIO;
        device = obp;
				bitmask = 0;
				for( int i=0; i<numberOfPins; i++)
				{
					// For 4 pins the mask is 0x000F.
					bitmask |= (1 << i);
				}
    }
    
    /**
     * Clears any bits that are not relevant to the gpio feature.
     * @param gpio the raw GPIO value
     * @return the value with only the GPIO bits kept
     */
		protected short formatGPIO(short gpio)
		{
			// There is no shift, unlike the Jaz version, because the pin bits start at bit 0.
			return (short) (gpio & bitmask);
		}

    private static BitSet createBitSet(short bits, int length)
    {
    		BitSet bs = new BitSet(length);
    		for( int i=0; i<length; i++)
    		{
    				bs.set(i, (bits & (1 << i)) > 0);
    		}
    		return bs;
    }

    private static short bitSetToShort(BitSet bs)
    {
    		short retval = 0;
    		if( bs.length() > 16 )
    		{
    			throw new IllegalArgumentException("BitSet too large for 16 bit field (" + bs.length() + " > 16)");
    		}
    		for( int i=0; i<bs.size(); i++)
    		{
    			if( bs.get(i) == true )
    			{
    					retval |= (1 << i);
    			}
    		}
		return retval;
    }

    /** Reads the value of the GPIO bits. */
    private short readValueBits()
        throws IOException
    {
        // The first reply byte is the low byte and the second, when present, the high byte. A
        // null or empty reply reads as all pins low.
        byte[] data = device.queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_GPIO_VALUE, null);
        if( null != data && data.length >= 1 )
        {
            return ByteRoutines.makeWord((data.length > 1) ? data[1] : (byte)0, data[0]);
        }
        return 0x0000;
    }

    /** Private method to read the GPIO direction bits from the spectrometer. */
    private short readDirectionBits()
        throws IOException
    {
        // The reply is handled the same way as in readValueBits.
        byte[] data = device.queryDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_GPIO_OUTPUT_ENABLE, null);
        if( null != data && data.length >= 1 )
        {
            return ByteRoutines.makeWord((data.length > 1) ? data[1] : (byte)0, data[0]);
        }
        return 0x0000;
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getValueBits()
     */
    public BitSet getValueBits()
        throws IOException
    {
   			return createBitSet(readValueBits(), numberOfPins);
    }
    
    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getValueBit(int)
     */
    public int getValueBit(int bitNumber)
        throws IOException
    {
        BitSet bitset = getValueBits();
        return (bitset.get(bitNumber)) ? 1 : 0;
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setValueAllBits(java.util.BitSet)
     */
    public void setValueAllBits(BitSet bitSet)
        throws IOException
    {
        short value = bitSetToShort(bitSet);
				setValueBitmask(value);
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setValueBitmask(short)
     */
    public void setValueBitmask(short value)
        throws IOException
    {
			// In this payload, bytes 0-1 hold the new values and bytes 4-5 say which pins to
			// change, both low byte first; bytes 2-3 and 6-7 stay zero. For example, value 0x0005
			// with four pins gives 05 00 00 00 0F 00 00 00.
			byte[] payload = new byte[8];
			payload[0] = ByteRoutines.getLowByte(value);
			payload[1] = ByteRoutines.getHighByte(value);
			payload[4] = ByteRoutines.getLowByte((short)bitmask);
			payload[5] = ByteRoutines.getHighByte((short)bitmask);
			
			// A false return is turned into an IOException, so callers see a failure the same way
			// as an I/O error.
			boolean success = device.sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_GPIO_VALUE, payload);
			if( false == success )
			{
					throw new IOException("Failed to set GPIO value bits.");
			}
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setValueBit(int, boolean)
     */
    public void setValueBit(int bit, boolean value)
        throws IOException
    {
        // This is a read-modify-write, so the other pins keep the state just read from the device.
        short current = readValueBits();
        if( true == value )
        {
            current |= (1 << bit);
        } else
        {
            current &= ~(1 << bit);
        }
				setValueBitmask(current);
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#getDirectionBits()
     */
    public BitSet getDirectionBits()
        throws IOException
    {
        return createBitSet(readDirectionBits(), numberOfPins);
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setDirectionAllBits(java.util.BitSet)
     */
    public void setDirectionAllBits(BitSet bitSet)
        throws IOException
    {
    		//Make a new, empty Ocean Binary Protocol message.
    		OceanBinaryProtocolMessage request = new OceanBinaryProtocolMessage();
    		//Set the message type.
    		request.setMessageType(OceanBinaryProtocolMessage.MessageTypes.OBP_GET_GPIO_OUTPUT_ENABLE);
        short value = bitSetToShort(bitSet);
			setDirectionBitmask(value);
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setDirectionBitmask(short)
     */
    public void setDirectionBitmask(short value)
        throws IOException
    {
        // The first value is the new direction, the second is which pins to change.
			byte[] payload = new byte[8];
			// This uses the same layout as setValueBitmask: the direction in bytes 0-1 and the pin
			// mask in bytes 4-5.
			payload[0] = ByteRoutines.getLowByte(value);
			payload[1] = ByteRoutines.getHighByte(value);
			payload[4] = ByteRoutines.getLowByte((short)bitmask);
			payload[5] = ByteRoutines.getHighByte((short)bitmask);
			
			boolean success = device.sendCommandToDevice(OceanBinaryProtocolMessage.MessageTypes.OBP_SET_GPIO_OUTPUT_ENABLE, payload);
			if( false == success )
			{
					throw new IOException("Failed to set GPIO output enables.");
			}
    }

    /**
     * @see com.ralvadex.omnidriver.features.gpio.GPIO#setDirectionBit(int, boolean)
     */
    public void setDirectionBit(int bit, boolean value)
        throws IOException
    {
        // This is the same read-modify-write as setValueBit, applied to the direction bits.
        short current = readDirectionBits();
        if( true == value )
        {
            current |= (1 << bit);
        } else
        {
            current &= ~(1 << bit);
        }
        setDirectionBitmask(current);
    }

    /** We are a bus expander, therefore we have no MUX settings. */
    public BitSet getMuxBits()
        throws IOException
    {
				// This is always all clear, sized to the pin count.
				return createBitSet((short)0x0000, numberOfPins);	
    }

    /** @return the number of GPIO pins. */
    public int getNumberOfPins()
    {
        return numberOfPins;
    }

    /** @see GPIOImpl#setMuxAllBits(BitSet) we don't have a mux bit register. */
    public void setMuxAllBits(BitSet bitSet)
        throws IOException
    {
        // intentionally does nothing.
    }

    /** @see GPIOImpl#setMuxBitmask(short) we don't have a mux bit register. */
    public void setMuxBitmask(short bitmask)
        throws IOException
    {
        // intentionally does nothing.
    }

    /** @see GPIOImpl#setMuxBit(int, boolean) we don't have a mux bit register. */
    public void setMuxBit(int bit, boolean state)
        throws IOException
    {
        // intentionally does nothing.
    }
    
    /** @return the total number of GPIO bits. */
    public int getTotalGPIOBits()
    {
        return numberOfPins;
    }    
     
    /**
     * Each line pairs a member name with its JVM type descriptor and matches the signatures
     * declared above.
     */
    private static String __extern__=
			"__extern__\n"+
			"<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n"+
			"getValueBits,()Ljava/util/BitSet;\n"+
			"getValueBit,(I)I\n"+
			"setValueAllBits,(Ljava/util/BitSet;)V\n"+
			"setValueBitmask,(S)V\n"+
			"setValueBit,(IZ)V\n"+
			"getDirectionBits,()Ljava/util/BitSet;\n"+
			"setDirectionAllBits,(Ljava/util/BitSet;)V\n"+
			"setDirectionBitmask,(S)V\n"+
			"setDirectionBit,(IZ)V\n"+
			"getMuxBits,()Ljava/util/BitSet;\n"+
			"getNumberOfPins,()I\n"+
			"setMuxAllBits,(Ljava/util/BitSet;)V\n"+
			"setMuxBitmask,(S)V\n"+
			"setMuxBit,(IZ)V\n"+
			"getTotalGPIOBits,()I\n";
          
}
