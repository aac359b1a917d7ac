package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;

/**
 * Class that implements the GPIO interface for spectrometers that
 * communicate through the Ocean Binary Protocol.
 * 
 * Supported methods include only reading and writing the GPIO direction and value
 * bits.
 * 
 * GPIO mux is not implemented by this class.
 * 
 * @see GPIOImpl_FX
 */
public abstract class GPIOImpl_OBP extends GPIOImpl {
    
    /**
     * This class keeps its own pin count and mask. GPIOImpl's private mask is not visible here,
     * and setValueBitmask and setDirectionBitmask send this one.
     */
    protected OceanBinaryProtocolProvider device;
    protected int numberOfPins;
    private int bitmask;
        
    /**
     * Construcs a GPIO implemetation.  GPIO
     * is accessed by queries and commands sent through the
     * Ocean Binary Protocol provider.
     */
    public GPIOImpl_OBP(OceanBinaryProtocolProvider obp, USBInterface usbInt, int numberOfGPIO) {                 
        super(usbInt, numberOfGPIO);
        numberOfPins = numberOfGPIO;
        device = (OceanBinaryProtocolProvider)obp;
        bitmask = 0;
        // Low numberOfPins bits set. For 8 pins this is 0xFF.
        for (int i = 0; i < numberOfPins; i++) {
            bitmask |= (1 << i);
        }
    }
        
     /**
     * For GPIO pins that are not used, implement the bitmask to mask out
     * the non-existent data to retrieve only the GPIO pin data.
     */
    protected short formatGPIO(short gpio) {
        return (short) (gpio & bitmask);
    }
    
    private static BitSet createBitSet(short bits, int length) {
        BitSet bs = new BitSet(length);
        for (int i = 0; i < length; i++) {
            bs.set(i, ((bits & (1 << i)) > 0));
        }
        return bs;
    }

    private static short bitSetToShort(BitSet bs) {
        short retval = 0;
        if (bs.length() > 16) {
            throw new IllegalArgumentException("BitSet too large for 16 bit field (" + bs.length() + " > 16)");
        }
        for (int i = 0; i < bs.length(); i++) {
            if (bs.get(i)) {
                retval |= (1 << i);
            }
        }
        return retval;
    }
    
    /**
     * Get the GPIO value of each GPIO bit.
     * @return a short representing the value of each GPIO bit.
     */    
    private short readValueBits() throws IOException  {
        // The first reply byte is the low byte and the second, when present, the high byte. A
        // null or empty reply reads as all pins low.
        byte[] data = device.queryDevice(0x00200300, null);
        if(null != data && data.length >= 1) {
            return ByteRoutines.makeWord((data.length > 1) ? data[1] : (byte)0, data[0]); 
        }
        return 0;
    }    

    
    /**
     * Get the GPIO direction of each GPIO bit.
     * @return a short representing the direction of each GPIO bit.
     */    
    private short readDirectionBits() throws IOException  {
        // Same reply handling as readValueBits. A null or empty reply reads as all pins inputs.
        byte[] data = device.queryDevice(0x00200100, null);
        if(null != data && data.length >= 1) {
            return ByteRoutines.makeWord((data.length > 1) ? data[1] : (byte)0, data[0]); 
        }
        return 0;
    }    
    
    /**
     * Get the GPIO value of each GPIO bit.
     * @return a BitSet representing the value of each GPIO bit.
     */
    @Override
    public BitSet getValueBits() throws IOException {
        return createBitSet(readValueBits(), numberOfPins);
    }

    /**
     * Get the GPIO value of a specific GPIO bit.
     * @param bitNumber GPIO bit to query.
     * @return 1 if GPIO specified in bitNumber is on, 0 if it is off.
     */
    @Override
    public int getValueBit(int bitNumber) throws IOException {
        BitSet bitset = getValueBits();
        return (bitset.get(bitNumber) ? 1 : 0);
    }

    /**
     * Sets the GPIO value of all GPIO bits.
     * @param bitSet set to true any bits that are desired to be on.
     */
    @Override
    public void setValueAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        setValueBitmask(value);
    }
    /**
     * Set each GPIO bit to the corresponding bit in the bitmask.  Bits that
     * do not exist are ignored. 
     * 
     * @param bitMask the mask to apply to the GPIO
     */    
    @Override
    public void setValueBitmask(short bitMask) throws IOException  {
        // Payload layout: bytes 0 and 1 hold the new values, low byte first, and bytes 4 and 5
        // hold the mask of pins to affect. The rest stays zero. For 8 pins and value 0x05 the
        // payload is 05 00 00 00 FF 00 00 00.
        byte[] payload = new byte[8];
        payload[0] = ByteRoutines.getLowByte(bitMask);
        payload[1] = ByteRoutines.getHighByte(bitMask);
        payload[4] = ByteRoutines.getLowByte((short)bitmask);
        payload[5] = ByteRoutines.getHighByte((short)bitmask);

        // A false return is raised as IOException, so callers never assume the pins changed.
        boolean success = device.sendCommandToDevice(0x00200310, payload);
        if (false == success) {
            throw new IOException("Failed to set GPIO value bits.");
        }    
    }    
    
    /**
     * Set the value of the GPIO specified in bit to true (for on) and 
     * false (for off).
     * 
     * @param bit GPIO to set.
     * @param value the new state of the GPIO.
     * @throws java.io.IOException
     */
    @Override
    public void setValueBit(int bit, boolean value) throws java.io.IOException {
        
        // Read-modify-write on the current values. Because readValueBits returns only the low
        // byte, bits above 7 start at zero.
        short current = readValueBits();
        
        if (true == value) {
            current |= (1 << bit); //turn on bit
        } else {
            current &= ~(1 << bit);  //turn off bit
        }
        setValueBitmask(current);     
    }

    /**
     * Get the direction of each GPIO bit.
     * @return a BitSet representing the direction of each GPIO bit.
     */
    @Override
    public BitSet getDirectionBits() throws IOException {
        return createBitSet(readDirectionBits(), numberOfPins);
    }

    /**
     * Sets the direction of all GPIO bits.
     * @param bitSet set to true any bits that are desired to be outputs.
     */
    @Override
    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        OceanBinaryProtocolMessage request =
                new OceanBinaryProtocolMessage();
        request.setMessageType(0x00200100);

        short value = bitSetToShort(bitSet);                
        setDirectionBitmask(value);
    }

    /**
     * Set each GPIO bit to the corresponding bit in the bitset. Bits that
     * do not exist are ignored. 
     * 
     * @param value the mask to apply to the GPIO
     */
    @Override
    public void setDirectionBitmask(short value) throws IOException {
        // Same payload layout as setValueBitmask, sent with the direction message type.
        byte[] payload = new byte[8];
        payload[0] = ByteRoutines.getLowByte(value);
        payload[1] = ByteRoutines.getHighByte(value);
        payload[4] = ByteRoutines.getLowByte((short)bitmask);
        payload[5] = ByteRoutines.getHighByte((short)bitmask);

        boolean success = device.sendCommandToDevice(0x00200110, payload);
        if (false == success) {
            throw new IOException("Failed to set GPIO output enables.");
        }           
    }
    
    /**
     * Set the direction of the specified GPIO.  direction can be 
     * set to true for output and false for input.
     * 
     * @param bit GPIO to set.
     * @param value the new state of the GPIO direction.
     * @throws java.io.IOException
     */
    @Override
    public void setDirectionBit(int bit, boolean value) throws java.io.IOException {
        
        // Read-modify-write on the current directions. Only the chosen bit differs from what the
        // device reported.
        short current = readDirectionBits();

        if (true == value) {
            current |= (1 << bit); //turn on bit
        } else {
            current &= ~(1 << bit);  //turn off bit
        }
                
        setDirectionBitmask(current);          
    }

    @Override
    public BitSet getMuxBits() throws IOException {
        // Mux is not supported, so this always reports every pin as 0.
        short value = 0;
        return createBitSet(value, numberOfPins);
    }

    @Override
    public int getNumberOfPins() {
        return numberOfPins;
    }

    /**
     * GPIO mux is not supported by this class.
     */    
    @Override
    public void setMuxAllBits(BitSet bitSet) throws IOException {
    }

    /**
     * GPIO mux is not supported by this class.
     */    
    @Override
    public void setMuxBitmask(short bitmask) throws IOException {
    }

    /**
     * GPIO mux is not supported by this class.
     */    
    @Override
    public void setMuxBit(int bit, boolean value) throws IOException {
    }
    
    /**
     * Retrieves the total number of GPIO bits on this spectrometer.
     * @return an integer representing the total number of GPIO bits.
     */
    @Override
    public int getTotalGPIOBits() {
        return numberOfPins;
    }

    //contains list of methods in interfaces and their types.
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\ngetValueBits,()Ljava/util/BitSet;\ngetValueBit,(I)I\nsetValueAllBits,(Ljava/util/BitSet;)V\nsetValueBitmask,(S)V\nsetValueBit,(IZ)V\ngetDirectionBits,()Ljava/util/BitSet;\nsetDirectionAllBits,(Ljava/util/BitSet;)V\nsetDirectionBitmask,(S)V\nsetDirectionBit,(IZ)V\ngetMuxBits,()Ljava/util/BitSet;\ngetNumberOfPins,()I\nsetMuxAllBits,(Ljava/util/BitSet;)V\nsetMuxBitmask,(S)V\nsetMuxBit,(IZ)V\ngetTotalGPIOBits,()I\n";
}
