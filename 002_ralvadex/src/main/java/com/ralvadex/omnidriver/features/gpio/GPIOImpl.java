/*
 * Reads and writes three FPGA registers that hold per-pin GPIO state: direction, mux and value.
 * Every read and write passes through formatGPIO, which keeps only the lowest numberOfPins bits,
 * so bits for pins that do not exist are dropped. Whole-register setters convert a BitSet or short
 * and write it in one step. Single-bit setters read the register, change one bit and write it
 * back, leaving the other pins as they were. Getters turn the masked register into a BitSet sized
 * to the pin count.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.features.FPGAImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.util.BitSet;

/**
 *	Provides the ability to control and read the GPIO functionality.
 */
public class GPIOImpl extends FPGAImpl implements GPIOGUIProvider {

	/**
	 * Joined to the inherited panelPath in getFeatureGUIClassnames to name the GUI panel class.
	 */
	protected String featurePath = "gpio.GPIOPanel";
	
	private int numberOfPins = 0;
	
	/**
	 * Has the lowest numberOfPins bits set, built by the constructor loop; for example 10 pins
	 * give 0x3FF (1023).
	 */
	private int bitmask = 0;

    /**
     * @param usbInt used for communicating with the spectrometer
     * @param numPins number of GPIO pins available
     */
    public GPIOImpl(USBInterface usbInt, int numPins) {
        super(usbInt);
        numberOfPins = numPins;
        for (int i = 0; i < numPins; i++) {
        	bitmask |= 1 << i;
        }
    }

	public int getTotalGPIOBits(){
		return numberOfPins;
	}
	
	// FPGA registers: 80 = direction, 72 = mux, 84 = value
	public BitSet getDirectionBits() throws IOException {
		short bits = formatGPIO(getFPGA((byte) 80));
		return createBitSet(bits, numberOfPins);
	}
	
	public BitSet getMuxBits() throws IOException {
		short bits = formatGPIO(getFPGA((byte) 72));
		return createBitSet(bits, numberOfPins);
	}
	
	public BitSet getValueBits() throws IOException {
		short bits = formatGPIO(getFPGA((byte) 84));
		return createBitSet(bits, numberOfPins);
	}
	
	/**
	 * Reads the whole value register to get one bit. A bit at or above the pin count reads 0
	 * because BitSet.get returns false past its set bits, and a negative index throws
	 * IndexOutOfBoundsException.
	 */
	public int getValueBit(int bitNumber) throws IOException {
		BitSet bitset = getValueBits();
		return (bitset.get(bitNumber) ? 1 : 0);
	}
	
	public int getNumberOfPins() {
		return numberOfPins;
	}
	
	/**
	 * Callers mask the value with formatGPIO before passing it, so bits above the pin count are
	 * dropped before this range check; with 4 pins, 0x13 is written as 0x3.
	 */
	private void writeBits(byte dest, short value) throws IOException {
		// do a quick sanity check on the input
		if (value > (1 << numberOfPins) - 1 || value < 0) {
			logger.severe("GPIO register must be between 0-" + ((1 << numberOfPins) - 1));
			throw new IllegalArgumentException("GPIO register must be between 0-" + ((1 << numberOfPins) - 1));
		}
		setFPGA(dest, formatGPIO(value));	
	}
	
	private void writeBit(int bit, boolean value, byte register) throws IOException {
		// Read-modify-write: the current register is read and masked so that only the chosen bit
		// changes; for example register 0b0101 with bit 1 set true becomes 0b0111.
		short vector = formatGPIO(getFPGA(register));
		if (false == value) {
			vector = (short)(vector & ~(1 << bit));
		} else {
			vector = (short)(vector | (1 << bit));
		}
		setFPGA(register, vector);
	}

	// Writer functions!
	public void setMuxAllBits(BitSet bs) throws IOException {
		// bitSetToShort throws IllegalArgumentException for a BitSet whose highest set bit is past
		// index 15.
		short value = bitSetToShort(bs);
		writeBits((byte) 72, formatGPIO(value));
		logger.fine("GPIO mux set to: " + value);
	}
	
	public void setValueAllBits(BitSet bs) throws IOException {
		short value = bitSetToShort(bs);
		writeBits((byte) 84, formatGPIO(value));
		logger.fine("GPIO value set to: " + value);
	}
	
	public void setDirectionAllBits(BitSet bs) throws IOException {
		short value = bitSetToShort(bs);
		writeBits((byte) 80, formatGPIO(value));
		logger.fine("GPIO directions have been set to " + value);
	}
	
	public void setDirectionBit(int bit, boolean value) throws IOException {
		writeBit(bit, value, (byte) 80);
		logger.fine("GPIO direction " + bit + " has been set to " + value);
	}

	public void setDirectionBitmask(short value) throws IOException {
		writeBits((byte) 80, formatGPIO(value));
		logger.fine("GPIO directions have been set to " + value);
	}

	public void setMuxBit(int bit, boolean value) throws IOException {
		writeBit(bit, value, (byte) 72);
		logger.fine("GPIO mux " + bit + " has been set to " + value);
	}

	public void setMuxBitmask(short value) throws IOException {
		writeBits((byte) 72, formatGPIO(value));
		logger.fine("GPIO mux set to: " + value);
	}

	public void setValueBit(int bit, boolean value) throws IOException {
		writeBit(bit, value, (byte) 84);
		logger.fine("GPIO value " + bit + " has been set to " + value);
	}

	public void setValueBitmask(short value) throws IOException {
		writeBits((byte) 84, formatGPIO(value));
		logger.fine("GPIO value set to: " + value);
	}

	private short formatGPIO(int gpio){
		return (short) (gpio & bitmask);
	}
	
	
// BEGIN:	Helper functions //////////////////////////////////////////////////

	// This function turns a short into a bit set with the specified length
	private BitSet createBitSet(short bits, int length) {
		BitSet bs = new BitSet(length);
		for (int i = 0; i < length; i++) {
			// Bit i of the BitSet mirrors bit i of bits; for i = 15 a negative short still tests
			// true, because sign extension keeps bit 15 set in the int.
			bs.set(i, (bits & (1 << i)) > 0);
		}
		return bs;
	}
	
	// This function turns a BitSet into a short
	private short bitSetToShort(BitSet bs) {
		short retval = 0;
		// length() is the highest set index plus one, so an empty BitSet yields 0 and one with bit
		// 16 set fails here.
		if (bs.length() > 16) {
			throw new IllegalArgumentException("BitSet too large for 16 bit field (" + bs.length() + " > 16)");
		}
		for (int i = 0; i < bs.length(); i++) {
			if (bs.get(i)) {
				retval = (short)(retval | (1 << i));
			}
		}
		return retval;
	}

// END: 	Helper functions //////////////////////////////////////////////////


	
 	
	public String[] getFeatureGUIClassnames() {
        return new String[] {panelPath + "." + featurePath};
    }
    
    /**
     * Lists the constructor and each public method as name, comma and JVM type descriptor, one per
     * line.
     */
    static private String __extern__ = "" +
    	"__extern__\n" +
    	"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;I)V\n" +
    	"getTotalGPIOBits,()I\n" + 
    	"getDirectionBits,()Ljava/util/BitSet;\n" +
    	"getMuxBits,()Ljava/util/BitSet;\n" + 
    	"getValueBits,()Ljava/util/BitSet;\n" +
    	"getValueBit,(I)I\n" +
    	"getNumberOfPins,()I\n" +
    	"setMuxAllBits,(Ljava/util/BitSet;)V\n" + 
    	"setValueAllBits,(Ljava/util/BitSet;)V\n" +
    	"setDirectionAllBits,(Ljava/util/BitSet;)V\n" +
    	"setDirectionBit,(IZ)V\n" +
    	"setDirectionBitmask,(S)V\n" +
    	"setMuxBit,(IZ)V\n" +
    	"setMuxBitmask,(S)V\n" +
    	"setValueBit,(IZ)V\n" +
    	"setValueBitmask,(S)V\n" +
    	"getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
