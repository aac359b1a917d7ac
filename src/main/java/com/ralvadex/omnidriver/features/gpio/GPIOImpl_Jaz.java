package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.BitSet;

/**
 * This class is an implementation of the GPIO feature specific to Jaz; it is broken down into two subclasses:
 * - USB - GPIO implementation over USB.
 * - Network - GPIO implementation over Ethernet.
 */
public abstract class GPIOImpl_Jaz implements GPIOGUIProvider
{
    // This is the location of the interface class for us.
    protected String featurePath = "gpio.GPIOPanel";

    /**
     * This is joined with featurePath to give
     * com.ralvadex.omnidriver.guisupport.features.gpio.GPIOPanel.
     */
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    /** number of pins supported by Jaz */
    private static final int NUMBER_GPIO_PINS = 4;

    /** GPIO Mux Register */
    private static final byte GPIO_MUX_REGISTER = 0x68;

    /** GPIO Output Enable Register */
    private static final byte GPIO_OUTPUT_ENABLE_REGISTER = 0x69;

    /** GPIO Data Register */
    private static final byte GPIO_DATA_REGISTER = 0x6A;

    /** Input buffer for device communications **/
    protected byte[] in;

    /** Output buffer for device communications **/
    protected byte[] out;

    /** This has a single bit true for each available bit of GPIO. */
    protected short bitmask = 0;


    /**
     * Constructor.
     */
    protected GPIOImpl_Jaz()
    {
        // initialize bitmask
        for(int i=0; i<NUMBER_GPIO_PINS; i++)
        {
            // Four pins give a mask of 0x000F.
            bitmask |= (1 << i);
        }
    }
    
    /**
     * Takes the raw GPIO value so as to place it in the correct place and bits.
     * The GPIO values within the register are shifted.
     * Also bitmask is applied to a raw gpio val.
     * @param gpio the raw register value
     * @return the GPIO bits
     */
    protected short formatGPIO(short gpio)
    {
    	// The device keeps the pin bits from bit 2 upward. For example, raw 0x0034 shifts to
    	// 0x000D and masks to 0xD; bits above the fourth pin are dropped.
    	gpio>>=2; // Leave off LSB 2 bits. 
        return (short) (gpio & bitmask); 
    }

    // utility method to convert 16 bit value to bit set
    private static BitSet createBitSet(short bits, int length)
    {
        BitSet bs = new BitSet(length);
        // Only the lowest length bits are copied; higher bits of the value are ignored.
        for(int i=0; i<length; i++)
           bs.set(i, (bits & (1 << i)) > 0);
        return bs;
    }

    // utility method to convert bit set to short
    private static short bitSetToShort(BitSet bs)
    {
        short retval = 0;
        // BitSet.length() is one past the highest set bit, so this limit applies to the set bits,
        // not the set's capacity.
        if (bs.length() > 16)
        {
            throw new IllegalArgumentException ("BitSet too large for 16 bit field (" + bs.length() + " > 16)");
        }
        for (int i = 0; i < bs.size(); i++)
        {
            if(bs.get(i) == true)
            {
                retval |= 1 << i;
            }
        }
        return retval;
    }
    /**
     * Get the total number of bits of GPIO.
     *
     * @return the total number of GPIO bits supported by the spectrometer.
     */
    public int getTotalGPIOBits()
    {
        return NUMBER_GPIO_PINS;
    }

    /**
     * @return Jaz supports 4 pins
     */
    public int getNumberOfPins()
    {
        return NUMBER_GPIO_PINS;
    }

    /** @return the name of interface class used to control us */
    public String[] getFeatureGUIClassnames()
    {
        String interfaceClassname = panelPath + "." + featurePath;
        String[] userInterfaces = new String[] { interfaceClassname };
        return userInterfaces;
    }

    /** Writes a GPIO value to the device.
     * @param addr Address of the GPIO register (GPIO_MUX_REGISTER, GPIO_OUTPUT_ENABLE_REGISTER, or GPIO_DATA_REGISTER)
     * @param value the value to write
     * @throws IOException if there was an error on write to device.
     */
    protected abstract void writeGPIORegister(byte addr, short value)
        throws IOException;

    /** Reads a GPIO value from the device.
     * @param addr Address of the GPIO register (GPIO_MUX_REGISTER, GPIO_OUTPUT_ENABLE_REGISTER, or GPIO_DATA_REGISTER)
     * @return the value stored in the specified register.
     * @throws IOException if there was an error on read from device.
     */
    protected abstract short readGPIORegister(byte addr)
        throws IOException;

    /**
     * Implementation of inherited interface
     * @see GPIO#getValueBits
     */
    public BitSet getValueBits() throws IOException
    {
        // The register value arrives already shifted and masked by formatGPIO.
        short bits = readGPIORegister(GPIO_DATA_REGISTER);
        return createBitSet(bits, NUMBER_GPIO_PINS);
    }

    private void writeBits(byte dest, short value)
        throws IOException
    {
        // Four pins allow values 0 to 15. Negative shorts are rejected as well.
        if(value>0x000F || value<0x0000)
        {
            throw new IllegalArgumentException("GPIO register must be between 0-15");
        }
        writeGPIORegister(dest, value );
    }

    private void writeBit(int bit, boolean value, byte register)
        throws IOException
    {
        // This is a read-modify-write, so the other pins keep the values just read from the
        // device. The value read is already unshifted, and writeGPIORegister shifts it back.
        short vector = readGPIORegister(register);
        if(false == value)
        {
            // use a bitwise operator to clear the bit
            vector &= ~(1 << bit);
        } else
        {
            // use a bitwise operator to set the bit
            vector |= 1 << bit;
        }
        writeGPIORegister(register, vector);
    }
    /**
     * Implementation of inherited interface
     * @see GPIO#getValueBit
     */
    public int getValueBit(int bitNumber) throws IOException
    {
        BitSet bitset = getValueBits();
        // BitSet.get returns false past the fourth pin, so bit numbers 4 and up read as 0. A
        // negative bit number throws.
        return (bitset.get(bitNumber)) ? 1 : 0;
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setValueAllBits
     */
    public void setValueAllBits(BitSet bitSet) throws IOException
    {
        short value = bitSetToShort(bitSet);
        writeBits(GPIO_DATA_REGISTER, value );
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setValueBitmask
     */
    public void setValueBitmask(short value) throws IOException
    {
        writeBits(GPIO_DATA_REGISTER, value );
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setValueBit
     */
    public void setValueBit(int bit, boolean value) throws IOException
    {
        writeBit(bit, value, GPIO_DATA_REGISTER);
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#getDirectionBits
     */
    public BitSet getDirectionBits() throws IOException
    {
        short bits = readGPIORegister(GPIO_OUTPUT_ENABLE_REGISTER);
        return createBitSet(bits, NUMBER_GPIO_PINS);
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setDirectionAllBits
     */
    public void setDirectionAllBits(BitSet bitSet) throws IOException
    {
        short value = bitSetToShort(bitSet);
        writeBits(GPIO_OUTPUT_ENABLE_REGISTER, value );
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setDirectionBitmask
     */
    public void setDirectionBitmask(short value) throws IOException
    {
        writeBits(GPIO_OUTPUT_ENABLE_REGISTER, value );
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setDirectionBit
     */
    public void setDirectionBit(int bit, boolean value) throws IOException
    {
        writeBit(bit, value , GPIO_OUTPUT_ENABLE_REGISTER);
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#getMuxBits
     */
    public BitSet getMuxBits() throws IOException
    {
        short bits = readGPIORegister(GPIO_MUX_REGISTER);
        return createBitSet(bits, NUMBER_GPIO_PINS);
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setMuxAllBits
     */
    public void setMuxAllBits(BitSet bitSet) throws IOException
    {
        short value = bitSetToShort(bitSet);
        writeBits(GPIO_MUX_REGISTER, value );
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setMuxBitmask
     */
    public void setMuxBitmask(short value) throws IOException
    {
        writeBits(GPIO_MUX_REGISTER, value );
    }

    /**
     * Implementation of inherited interface
     * @see GPIO#setMuxBit
     */
    public void setMuxBit(int bit, boolean value) throws IOException
    {
        writeBit(bit, value , GPIO_MUX_REGISTER);
    }

    /**
     * This class controls GPIO pins for Jaz spectrometer, which uses a USB connection
     * to interact with the device.
     */
    static public class USB extends GPIOImpl_Jaz
    {
        /** Performs USB data i/o to and from the spectrometer */
        private USBInterface usb;

        /** Endpoint addresses. */
        private static final short DATA_OUT = 0x01;
        /**
         * The high bit marks an IN endpoint in USB addressing.
         */
        private static final short LOW_SPEED_DATA_IN = (short) 0x81;

        /** Maximum packet size of USB bulk-read */
        private static final short MAX_PACKET_SIZE = 512;

        /** a USB endpoint for data out */
        private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
            (byte) 7,
            (byte) 5,
            DATA_OUT,
            (byte) 2,
            MAX_PACKET_SIZE,
            (byte) 0);

        /** a USB endpoint for low-speed data in */
        private USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
            (byte) 7,
            (byte) 5,
            LOW_SPEED_DATA_IN,
            (byte) 2,
            MAX_PACKET_SIZE,
            (byte) 0);

        /** A constructor that provides us with a way to interact with the spectrometer hardware. */
        public USB(USBInterface usbInt)
        {
            // in and out are the interface's own buffers, shared with any other user of usbInt.
            // That is why every transfer below locks them.
            usb = usbInt;
            in = usb.getInputBuffer();
            out = usb.getOutputBuffer();
        }

        /** Writes a GPIO value to the device.
         * @param addr Address of the GPIO register (GPIO_MUX_REGISTER, GPIO_OUTPUT_ENABLE_REGISTER, or GPIO_DATA_REGISTER)
         * @param word the value to write
         * @throws IOException if there was an error on write to device.
         */
        protected void writeGPIORegister(byte addr, short word)
            throws IOException
        {
            // Only out is locked, because a write expects no reply.
            synchronized (out)
            {
             // clear the output buffer
                for (int i = 0; i < 20; i++) { out[i] = (byte) 0x0; }

                // This mirrors the two-bit right shift in formatGPIO. Value 5 becomes 0x0014 and
                // is sent as bytes 2-3 = 00 14.
                word <<= 2; // leave the two LSBs as zeros

                // The write request is 0xC7, the register address, then the shifted value high
                // byte first, in a 17-byte packet whose unused bytes were zeroed above. out must
                // hold at least 20 bytes.
                out[0] = (byte) 0xC7;
                out[1] = addr;
                out[2] = ByteRoutines.getHighByte(word);
                out[3] = ByteRoutines.getLowByte(word);

                usb.bulkOut(dataOutEndPoint, out, 17);
            }
        }

        /**
         * This retrieves a GPIO value for a specified address from the device.
         * @param addr Address of the GPIO register (GPIO_MUX_REGISTER, GPIO_OUTPUT_ENABLE_REGISTER, or GPIO_DATA_REGISTER)
         * @throws IOException if there was an error on read from device.
         * @return the value stored in the specified address.
         */
        protected short readGPIORegister(byte addr)
            throws IOException
        {
            // in is locked before out, here and in Network, while writers take only out. Keep this
            // order so two threads cannot each hold one lock while waiting for the other.
            synchronized (in)
            {
                synchronized (out)
                {
                    // clear the output buffer
                    for (int i = 0; i < 20; i++) { out[i] = (byte) 0x0; }

                    // The read request is two bytes: 0xC6 and the register address.
                    out[0] = (byte) 0xc6;
                    out[1] = addr;

                    usb.bulkOut (dataOutEndPoint, out, 2);
                    // The reply is read while out is still held, so no other command can be sent
                    // between the request and its reply.
                    usb.bulkIn (lowSpeedInEndPoint, in, 17);

                    // Reply bytes 2 and 3 carry the register high and low byte, in the same layout
                    // as the write packet.
                    short word = ByteRoutines.makeWord(in[2], in[3]);

                    return formatGPIO(word);
                }
            }
        }
    }

    /**
     * This class controls GPIO pins for Jaz's over Ethernet.
     */
     static public class Network extends GPIOImpl_Jaz
     {
         /** Socket connected to the device. */
         private Socket socket;

         /** A constructor that sets the necessary fields. */
         public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer)
         {
             // The caller supplies the buffers. They must be at least 20 bytes, because each
             // request clears the first 20.
             socket = sock;
             in = inputBuffer;
             out = outputBuffer;
         }

         /** Writes a GPIO value to the device.
          * @param addr Address of the GPIO register (GPIO_MUX_REGISTER, GPIO_OUTPUT_ENABLE_REGISTER, or GPIO_DATA_REGISTER)
          * @param word the value to write
          * @throws IOException if there was an error on write to device.
          */
         protected void writeGPIORegister(byte addr, short word)
             throws IOException
         {
             synchronized (out)
             {
                 // clear the output buffer
                 for (int i = 0; i < 20; i++) { out[i] = (byte) 0x0; }

                 word <<= 2; // leave the two LSBs as zeros

                 out[0] = (byte) 0xC7;
                 out[1] = addr;
                 out[2] = ByteRoutines.getHighByte(word);
                 out[3] = ByteRoutines.getLowByte(word);

                 // This is the same 17-byte write packet as the USB variant, sent over the socket
                 // stream.
                 socket.getOutputStream().write(out, 0, 17);
             }
         }

         /**
          * This retrieves a GPIO value for a specified address from the device.
          * @param addr Address of the GPIO register (GPIO_MUX_REGISTER, GPIO_OUTPUT_ENABLE_REGISTER, or GPIO_DATA_REGISTER)
          * @throws IOException if there was an error on read from device.
          * @return the value stored in the specified address.
          */
         protected short readGPIORegister(byte addr)
             throws IOException
         {
             synchronized (in)
             {
                 synchronized (out)
                 {
                     // clear the output buffer
                     for (int i = 0; i < 20; i++) { out[i] = (byte) 0x0; }

                     out[0] = (byte) 0xc6;
                     out[1] = addr;

                     socket.getOutputStream().write(out, 0, 2);
                     // This reads the whole 17-byte reply, however many reads it arrives in, so no
                     // part of it is left for the next request; bytes 2 and 3 are the register value.
                     new DataInputStream(socket.getInputStream()).readFully (in, 0, 17);

                     short word = ByteRoutines.makeWord(in[2], in[3]);

                     return formatGPIO(word);
                 }
             }
         }
     }
    
    
    /**
     * Each line pairs a member name with its JVM type descriptor and matches the signatures
     * declared above.
     */
    private static String __extern__=
			"__extern__\n"+
			"getTotalGPIOBits,()I\n"+
			"getNumberOfPins,()I\n"+
			"getFeatureGUIClassnames,()[Ljava/lang/String;\n"+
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
			"setMuxAllBits,(Ljava/util/BitSet;)V\n"+
			"setMuxBitmask,(S)V\n"+
			"setMuxBit,(IZ)V\n";
}
