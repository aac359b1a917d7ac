package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.FPGARegisters;

import java.io.IOException;
import java.util.BitSet;

/**
 * Class to implement the GPIO feature through the FPGA registers.
 *
 * @see GPIOImpl_FX
 */

public class GPIOImpl extends FPGAImpl implements GPIOGUIProvider {
    /**
     * Joined after the inherited panelPath in getFeatureGUIClassnames to name the GUI panel class.
     */
    protected String featurePath = "gpio.GPIOPanel";
    private int numberOfPins = 0;
    private int bitmask = 0;

    /**
     * Construcs a GPIO implemetation.  GPIO
     * is accessed by read/write using the fpga methods.
     */
    public GPIOImpl(USBInterface usbInt, int numPins) {                 
        super(usbInt);
        numberOfPins = numPins;
        // Sets the low numPins bits. For example, 10 pins gives 0x03FF (1023), 8 pins gives 0xFF,
        // and 0 pins leaves the mask at 0, so every read comes back empty.
        for (int i = 0; i < numPins; i++) {
            bitmask |= (1 << i);
        }
    }

    //GPIO Feature methods

    /**
     * Gets the number of GPIO bits supported by this spectrometer.
     */
    @Override
    public int getTotalGPIOBits() {
        return numberOfPins;
    }

    /**
     * Reads the direction of the GPIO from the register.<BR>
     * 0 = Input<BR>
     * 1 = Output
     */
    @Override
    public BitSet getDirectionBits() throws IOException {
        // Register 80 is the same address the direction setters write, so a read reflects the last
        // direction write.
        short bits = formatGPIO(getFPGA(FPGARegisters.FPGA_GPIO_ENABLE));
        return createBitSet(bits, numberOfPins);
    }

    /**
     * Reads the GPIO MUX from the register<BR>
     * 0 = fpga<BR>
     * 1 = microprocessor
     */
    @Override
    public BitSet getMuxBits() throws IOException {
        short bits = formatGPIO(getFPGA(FPGARegisters.FPGA_GPIO_MUX));
        return createBitSet(bits, numberOfPins);
    }
    /**
     * Reads the state of the individual GPIO bits from the register
     * 0 = low<BR>
     * 1 = high
     */
    @Override
    public BitSet getValueBits() throws IOException {
        short bits = formatGPIO(getFPGA(FPGARegisters.FPGA_GPIO_DATA_REG));
        return createBitSet(bits, numberOfPins);
    }

    /**
     * Reads the state of a single GPIO bit from the register
     */
    @Override
    public int getValueBit(int bitNumber) throws IOException {
        // Reads the whole register and picks one bit. A bitNumber at or above the pin count
        // returns 0, and a negative one makes BitSet throw IndexOutOfBoundsException.
        BitSet bitset = getValueBits();
        return (bitset.get(bitNumber) ? 1 : 0);
    }

    /**
     * Gets the number of GPIO bits supported by this spectrometer.
     */
    @Override
    public int getNumberOfPins() {
        return numberOfPins;
    }

    
    /**
     * Write GPIO bits to a register
     */
    private void writeBits(byte dest, short value) throws java.io.IOException {
        // The value must fit in numberOfPins bits. With 10 pins the accepted range is 0 to 1023,
        // and negative shorts are rejected before anything reaches the FPGA.
        if (value > ((1 << numberOfPins) - 1) || value < 0) {
            logger.severe("GPIO register must be between 0-" + ((1 << numberOfPins) - 1));
            throw new IllegalArgumentException("GPIO register must be between 0-" + ((1 << numberOfPins) - 1));
        }
        setFPGA(dest, formatGPIO(value));
        
    }

    /**
     * Writes a specific GPIO bit in a register
     * 
     * @param bit micro field of register
     * @param value value to write to field
     * @param register register address
     * @throws java.io.IOException 
     */
    private void writeBit(int bit, boolean value, byte register) throws java.io.IOException {
        // Read-modify-write: only the chosen bit changes, so other pins keep their current state
        // in this register.
        short vector = formatGPIO(getFPGA(register));
        if (false == value) {
            vector &= ~(1<<bit);
        } else {
            vector |= (1<< bit);
        }
        setFPGA(register, vector);
    }


    /**
     * Sets the MUX of all GPIO bits
     */
    @Override
    public void setMuxAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        // The value is masked to the pin count before the range check, so set bits beyond the last
        // pin are dropped rather than rejected.
        writeBits(FPGARegisters.FPGA_GPIO_MUX, formatGPIO(value));
        logger.fine("GPIO mux set to: " + value);
    }

    /**
     * This method allows setting the value of the GPIO bits.
     * A destinate bitset of length 0 through the number of  
     * GPIO bits need to be defined. 
     */
    @Override
    public void setValueAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        writeBits(FPGARegisters.FPGA_GPIO_DATA_REG, formatGPIO(value));
        logger.fine("GPIO value set to: " + value);
    }

    /**
     * This method allows setting the direction of the GPIO bits.
     * A destinate bitset of length 0 through the number of  
     * GPIO bits need to be defined. 
     */
    @Override
    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        writeBits(FPGARegisters.FPGA_GPIO_ENABLE, formatGPIO(value));
        logger.fine("GPIO directions have been set to " + value);
    }

    /**
     * This method allows setting the direction of the specified GPIO bits.
     * @param bit bit position to set, 0 through the number of GPIO bits 
     * @param value direction of the specified bit ( 0 = input, 1 = output)
     */
    @Override
    public void setDirectionBit(int bit, boolean value) throws java.io.IOException {
        writeBit(bit, value, FPGARegisters.FPGA_GPIO_ENABLE);
        logger.fine("GPIO direction " + bit + " has been set to " + value);
    }

    /**
     * This method allows setting the direction of the GPIO bits.
     * @param value integer representation of the direction. Unused bits of 
     *              the integer are ignored and will not alter the state of 
     *              the GPIO.   
     */
    @Override
    public void setDirectionBitmask(short value) throws java.io.IOException {
        writeBits(FPGARegisters.FPGA_GPIO_ENABLE, formatGPIO(value));
        logger.fine("GPIO directions have been set to " + value);
    }

    /**
     * This method allows setting the MUX of the specified GPIO bits.
     * @param bit bit position to set, 0 through the number of GPIO bits  
     * @param value direction of the specified bit ( 0 = FPGA, 1 = Micro)
     */
    @Override
    public void setMuxBit(int bit, boolean value) throws java.io.IOException {
        writeBit(bit, value, FPGARegisters.FPGA_GPIO_MUX);
        logger.fine("GPIO mux " + bit + " has been set to " + value);
    }

    /**
     * This method allows setting the MUX of the GPIO bits.
     * @param value integer representation of the MUX. Unused bits of 
     *              the integer are ignored and will not alter the state of 
     *              the GPIO.   
     */
    @Override
    public void setMuxBitmask(short value) throws java.io.IOException {
        writeBits(FPGARegisters.FPGA_GPIO_MUX, formatGPIO(value));
        logger.fine("GPIO mux set to: " + value);
    }
    
    /**
     * This method allows setting the value of the specified GPIO bits.
     * @param bit bit position to set, 0 through the number of GPIO bits  
     * @param value direction of the specified bit ( 0 = low, 1 = high)
     */
    @Override
    public void setValueBit(int bit, boolean value) throws java.io.IOException {
        writeBit(bit, value, FPGARegisters.FPGA_GPIO_DATA_REG);
        logger.fine("GPIO value " + bit  + " has been set to " + value);
    }

    /**
     * This method allows setting the value of the GPIO bits.
     * @param value integer representation of the binary state of each GPIO.
     */

    @Override
    public void setValueBitmask(short value) throws java.io.IOException {
        writeBits(FPGARegisters.FPGA_GPIO_DATA_REG, formatGPIO(value));
        logger.fine("GPIO value set to: " + value);
    }


    /**
     * For GPIO pins that are not used, implement the bitmask to mask out
     * the non-existent data to retrieve only the GPIO pin data.
     */
    private short formatGPIO(int gpio) {
        // Clears bits above the last pin. With 10 pins, 0xFFFF becomes 0x03FF.
        return (short) (gpio & bitmask);
    }
    
    /**
     * Bit i of bits becomes index i of the set for i below length. Higher bits are ignored.
     */
    private BitSet createBitSet(short bits, int length) {
        BitSet bs = new BitSet(length);
        for (int i = 0; i < length; i++) {
            bs.set(i, ((bits & (1 << i)) > 0));
        }
        return bs;
    }

    /**
     * BitSet.length() is the highest set bit plus one, so any set bit at index 16 or above is
     * rejected. An empty set yields 0.
     */
    private short bitSetToShort(BitSet bs) {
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

    @Override
    public String[] getFeatureGUIClassnames() {
        // Returns a single class name built from the inherited panelPath plus featurePath.
        return new String[] {panelPath + "." + featurePath};
    }

    //contains list of methods in interfaces and their types.
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\ngetTotalGPIOBits,()I\ngetDirectionBits,()Ljava/util/BitSet;\ngetMuxBits,()Ljava/util/BitSet;\ngetValueBits,()Ljava/util/BitSet;\ngetValueBit,(I)I\ngetNumberOfPins,()I\nsetMuxAllBits,(Ljava/util/BitSet;)V\nsetValueAllBits,(Ljava/util/BitSet;)V\nsetDirectionAllBits,(Ljava/util/BitSet;)V\nsetDirectionBit,(IZ)V\nsetDirectionBitmask,(S)V\nsetMuxBit,(IZ)V\nsetMuxBitmask,(S)V\nsetValueBit,(IZ)V\nsetValueBitmask,(S)V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";

}
