/*
 * Exposes the four GPIO pins of a Jaz spectrometer as value, direction and mux settings, each
 * backed by one device register and handed out as BitSets or bitmasks. The abstract class holds
 * the bit conversions and range checks, and routes every access through readGPIORegister and
 * writeGPIORegister. The USB and Network subclasses implement those two methods with the same
 * command framing, sent over bulk endpoints or a socket. Register words travel shifted left by two
 * bits: writes shift the value up before sending, and reads shift it down and mask it to the pins.
 * Single-bit setters read the register, change one bit and write the whole word back.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.BitSet;

/**
 * This is the implementation of the GPIO feature for the Jaz spectrometer.
 *
 * Methods are provided to read and write to the GPIO registers.
 *
 * This class is abstract, so it must be instantiated with the nested
 * classes USB or Network.
 *
 * @see GPIOImpl_Jaz.USB
 * @see GPIOImpl_Jaz.Network
 */
public abstract class GPIOImpl_Jaz implements GPIOGUIProvider {

    /**
     * Joined with panelPath in getFeatureGUIClassnames to form the only GUI class name,
     * com.ralvadex.omnidriver.guisupport.features.gpio.GPIOPanel.
     */
    protected String featurePath = "gpio.GPIOPanel";

    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";


    private static final int NUMBER_GPIO_PINS = 4;

    private static final byte  GPIO_MUX_REGISTER = 0x68;
    private static final byte  GPIO_OUTPUT_ENABLE_REGISTER = 0x69;
    private static final byte  GPIO_DATA_REGISTER = 0x6a;

    /**
     * Request and reply buffers set by the subclass constructor; each exchange zeroes their first
     * 0x14 bytes and reads 17, so they must hold at least 20 bytes.
     */
    protected byte[] in;
    protected byte[] out;

    /**
     * Mask of the valid pin bits, 0x000F once the constructor has run for four pins.
     */
    protected short bitmask = 0;

    /**
     * Sets bits 0 to 3 in turn, giving 1, 3, 7 and then 15.
     */
    protected GPIOImpl_Jaz() {
        for (int i = 0; i < NUMBER_GPIO_PINS; i++) {
            bitmask |= (1 << i);
        }
    }

    // register data is stored shifted left by two bits
    protected short formatGPIO(short gpio) {
        // Example: a raw word of 0x003D shifts to 0x000F and masks to 15; any sign bits carried
        // down by the arithmetic shift are removed by the mask.
        gpio = (short) (gpio >> 2);
        return (short) (gpio & bitmask);
    }

    /**
     * Bit i of the result is set when bit i of bits is set, for i below length; higher bits are
     * dropped, so 0x13 with length 4 gives {0, 1}.
     */
    private static BitSet createBitSet(short bits, int length) {
        BitSet bs = new BitSet(length);
        for (int i = 0; i < length; i++) {
            bs.set(i, ((bits & (1 << i)) > 0));
        }
        return bs;
    }

    private static short bitSetToShort(BitSet bs) {
        short retval = 0;
        // BitSet.length() is one past the highest set bit, so an empty set yields 0, and a set
        // holding only bit 15 yields a negative short.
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
    public int getTotalGPIOBits() {
        return NUMBER_GPIO_PINS;
    }

    @Override
    public int getNumberOfPins() {
        return NUMBER_GPIO_PINS;
    }
    
    @Override
    public String[] getFeatureGUIClassnames() {
        return new String[] {panelPath + "." + featurePath};
    }

    /**
     * Implementations receive the unshifted pin value and must shift it into register position
     * themselves.
     */
    protected abstract void writeGPIORegister(byte addr, short word) throws IOException;

    /**
     * Implementations return the word already passed through formatGPIO, so only bits 0 to 3 can
     * be set.
     */
    protected abstract short readGPIORegister(byte addr) throws IOException;

    @Override
    public BitSet getValueBits() throws IOException {
        short bits = readGPIORegister(GPIO_DATA_REGISTER);
        return createBitSet(bits, NUMBER_GPIO_PINS);
    }

    /**
     * Accepts only 0 to 15, so a mask such as 16, or a BitSet with bit 4 set, fails with
     * IllegalArgumentException before any traffic.
     */
    private void writeBits(byte dest, short value) throws IOException {
        if (value > 15 || value < 0) {
            throw new IllegalArgumentException("GPIO register must be between 0-15");
        }
        writeGPIORegister(dest, value);
    }

    /**
     * The register is read, one bit is set or cleared, and the whole word is written back, leaving
     * the other pins as read; unlike writeBits there is no range check on the result.
     */
    private void writeBit(int bit, boolean value, byte register) throws IOException {
        short vector = (short) readGPIORegister(register);
        if (false == value) {
            vector &= ~(1<<bit);
        } else {
            vector |= (1<< bit);
        }
        writeGPIORegister(register, vector);
    }

    /**
     * A bitNumber of 4 or more returns 0, because createBitSet never sets those bits; a negative
     * one makes BitSet.get throw IndexOutOfBoundsException.
     */
    @Override
    public int getValueBit(int bitNumber) throws IOException {
        BitSet bitset = getValueBits();
        return (bitset.get(bitNumber) ? 1 : 0);
    }

    @Override
    public void setValueAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        writeBits(GPIO_DATA_REGISTER, value);
    }

    @Override
    public void setValueBitmask(short value) throws IOException {
        writeBits(GPIO_DATA_REGISTER, value);
    }

    @Override
    public void setValueBit(int bit, boolean value) throws IOException {
        writeBit(bit, value, GPIO_DATA_REGISTER);
    }

    @Override
    public BitSet getDirectionBits() throws IOException {
        short bits = readGPIORegister(GPIO_OUTPUT_ENABLE_REGISTER);
        return createBitSet(bits, NUMBER_GPIO_PINS);
    }

    @Override
    public void setDirectionAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        writeBits(GPIO_OUTPUT_ENABLE_REGISTER, value);
    }

    @Override
    public void setDirectionBitmask(short bitmask) throws IOException {
        writeBits(GPIO_OUTPUT_ENABLE_REGISTER, bitmask);
    }

    @Override
    public void setDirectionBit(int bit, boolean value) throws IOException {
        writeBit(bit, value, GPIO_OUTPUT_ENABLE_REGISTER);
    }

    @Override
    public BitSet getMuxBits() throws IOException {
        short bits = readGPIORegister(GPIO_MUX_REGISTER);
        return createBitSet(bits, NUMBER_GPIO_PINS);
    }

    @Override
    public void setMuxAllBits(BitSet bitSet) throws IOException {
        short value = bitSetToShort(bitSet);
        writeBits(GPIO_MUX_REGISTER, value);
    }

    @Override
    public void setMuxBitmask(short bitmask) throws IOException {
        writeBits(GPIO_MUX_REGISTER, bitmask);
    }

    @Override
    public void setMuxBit(int bit, boolean value) throws IOException {
        writeBit(bit, value, GPIO_MUX_REGISTER);
    }

    /**
     * Carries register commands over USB bulk transfers, using the input and output buffers owned
     * by the USBInterface.
     */
    public static class USB extends GPIOImpl_Jaz {
        private USBInterface usb;

        private static final short DATA_OUT = 0x01;
        private static final short LOW_SPEED_DATA_IN = 0x81;
        private static final short MAX_PACKET_SIZE = 512;

        /**
         * Requests go out on endpoint 0x01 and replies come back on 0x81, both bulk endpoints with
         * 512-byte packets.
         */
        private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, (short)0x0001, (byte)0x02, MAX_PACKET_SIZE, (byte)0);
        private USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07, (byte)0x05, (short)0x0081, (byte)0x02, MAX_PACKET_SIZE, (byte)0);

        public USB(USBInterface usbInt) {
            usb = usbInt;
            in = usb.getInputBuffer();
            out = usb.getOutputBuffer();
        }
        @Override
        protected void writeGPIORegister(byte addr, short word) throws IOException {
            synchronized (out) {
                // Zeroing the first 20 bytes keeps leftovers from earlier commands out of the
                // 17-byte packet.
                for (int i = 0; i < 0x14; i++) {
                    out[i] = 0;
                }
                // Example: pin value 5 becomes 0x0014, so out[2] is 0x00 and out[3] is 0x14.
                word = (short) (word << 2);
                // Byte 0 is the command code, 0xc7 for a register write and 0xc6 for a read, and
                // byte 1 is the register address.
                out[0] = (byte) (0xc7 & 0xff);
                out[1] = addr;
                out[2] = ByteRoutines.getHighByte(word);
                out[3] = ByteRoutines.getLowByte(word);
                usb.bulkOut(dataOutEndPoint, out, 17);
            }
        }

        @Override
        protected short readGPIORegister(byte addr) throws IOException {
            // Locks in before out, the same order as the Network read; writes lock only out.
            synchronized (in) {
                synchronized (out) {
                    for (int i = 0; i < 0x14; i++) {
                        out[i] = 0;
                    }
                    out[0] = (byte) (0xc6 & 0xff);
                    out[1] = addr;
                    // Only the two command bytes are sent; the 17-byte reply carries the register
                    // word's high byte at index 2 and its low byte at index 3.
                    usb.bulkOut(dataOutEndPoint, out, 2);
                    usb.bulkIn(lowSpeedInEndPoint, in, 17);
                    short word = ByteRoutines.makeWord(in[2], in[3]);
                    return formatGPIO(word);
                }
            }
        }
    }

    /**
     * Uses the same framing as USB, carried over a socket with buffers supplied by the caller.
     */
    public static class Network extends GPIOImpl_Jaz {

        private Socket socket;

        public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer) {
            socket = sock;
            in = inputBuffer;
            out = outputBuffer;
        }
        @Override
        protected void writeGPIORegister(byte addr, short word) throws IOException {
            synchronized (out) {
                for (int i = 0; i < 0x14; i++) {
                    out[i] = 0;
                }
                word = (short) (word << 2);
                out[0] = (byte) (0xc7 & 0xff);
                out[1] = addr;
                out[2] = ByteRoutines.getHighByte(word);
                out[3] = ByteRoutines.getLowByte(word);
                // The full 17-byte frame is written, including its zeroed tail.
                socket.getOutputStream().write(out, 0, 17);
            }
        }

        @Override
        protected short readGPIORegister(byte addr) throws IOException {
            synchronized (in) {
                synchronized (out) {
                    for (int i = 0; i < 0x14; i++) {
                        out[i] = 0;
                    }
                    out[0] = (byte) (0xc6 & 0xff);
                    out[1] = addr;
                    socket.getOutputStream().write(out, 0, 2);
                    // readFully blocks until all 17 reply bytes arrive and throws EOFException if
                    // the stream ends first.
                    new DataInputStream(socket.getInputStream()).readFully(in, 0, 17);
                    short word = ByteRoutines.makeWord(in[2], in[3]);
                    return formatGPIO(word);
                }
            }
        }
    }
    //contains list of methods in interfaces and their types.
    private static String __extern__ = "__extern__\ngetTotalGPIOBits,()I\ngetNumberOfPins,()I\ngetFeatureGUIClassnames,()[Ljava/lang/String;\ngetValueBits,()Ljava/util/BitSet;\ngetValueBit,(I)I\nsetValueAllBits,(Ljava/util/BitSet;)V\nsetValueBitmask,(S)V\nsetValueBit,(IZ)V\ngetDirectionBits,()Ljava/util/BitSet;\nsetDirectionAllBits,(Ljava/util/BitSet;)V\nsetDirectionBitmask,(S)V\nsetDirectionBit,(IZ)V\ngetMuxBits,()Ljava/util/BitSet;\nsetMuxAllBits,(Ljava/util/BitSet;)V\nsetMuxBitmask,(S)V\nsetMuxBit,(IZ)V\n";
}
