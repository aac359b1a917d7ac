package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Jaz strobe timing sent as raw command packets. This base class fills the out buffer, and the USB
 * and Network subclasses own the transport that sends it. Enable is a no-op that always reads
 * false.
 */
public abstract class SingleStrobeImpl_Jaz implements SingleStrobeGUIProvider
{
    private final static int SINGLE_STROBE_MIN = 0;
    private final static int SINGLE_STROBE_MAX = 65535;
    private final static int SINGLE_STROBE_STEP = 1;
    
    /**
     * Two counts per microsecond, shared by all instances; 10 counts converts to 5.0 microseconds.
     */
    private static int countsToMicros = 2;
    
    /**
     * Supplied by the transport rather than allocated here. Callers lock these arrays while
     * building, sending and reading a packet.
     */
    protected byte in[];
    protected byte out[];
    
    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    protected SingleStrobeImpl_Jaz()
    {
        super();
    }
    
    
    //--------------------------------------------------------------------------
    // Implemented SingleStrobe Methods
    //--------------------------------------------------------------------------
    /**
     * Returns the minimum number of Strobe width counts.  The low count is
     * this value.
     * <P>
     * @return value the minimum count.
     */    
    public int getSingleStrobeMinimum()
    {
        return SINGLE_STROBE_MIN;
    }
    
    
    /**
     * Returns the maximum number of Strobe width counts.  The high count is
     * this value.
     * <P>
     * @return value the maximum count.
     */    
    public int getSingleStrobeMaximum()
    {
        return SINGLE_STROBE_MAX;
    }
    
    
    /**
     * Returns the Strobe width increments.  If counts-to-count, then returns 1, etc.
     * <P>
     * @return value the increment.
     */    
    public int getSingleStrobeIncrement()
    {
        return SINGLE_STROBE_STEP;
    }
    
    
    /**
     * Converts from counts to microseconds for a given count.  This counter is for
     * timing the strobe output.  On Jaz first generation, a few counts make up a 
     * microsecond.
     * <P>
     * @return the time in microseconds
     */
    
    public double getSingleStrobeCountsToMicros(int counts)
    {
        return (double) counts / countsToMicros;
    }
    
    //--------------------------------------------------------------------------
    // Implement SingleStrobeGUIProvider Methods
    //--------------------------------------------------------------------------
    public String[] getFeatureGUIClassnames()
    {
        return new String[] {panelPath + "." + featurePath};
    }
    
    //--------------------------------------------------------------------------
    // Protected Methods
    //--------------------------------------------------------------------------
    protected int setupSetStrobeHigh(int counts)
    {
        // Zeroing the whole buffer first means the unused bytes of the 17-byte set packet go out
        // as zeros, not leftovers from an earlier command.
        int outLength = 0;
        //----------------------------------------------------------------------
        // Clear all data
        //----------------------------------------------------------------------
        for (int i = 0; i < out.length; i++)
        {
            out[i] = 0x0;
        }
        
        //----------------------------------------------------------------------
        // Setup the header
        //----------------------------------------------------------------------
        out[0] = (byte) (0xC7);    // header
        out[1] = (byte) (0x64);    // set register
        
        // Only the low 16 bits of counts are sent, high byte first: 1000 (0x03E8) gives 0x03 then
        // 0xE8. Values above 65535 keep only those 16 bits.
        out[2] = ByteRoutines.getHighByte((short)counts);       // high byte
        out[3] = ByteRoutines.getLowByte((short)counts);         // low byte
        
        // Set packets are always sent as 17 bytes, so out must hold at least 17.
        outLength = 17;
        return outLength;
    }
    
    protected int setupSetStrobeLow(int counts)
    {
        int outLength = 0;
        //----------------------------------------------------------------------
        // Clear all data
        //----------------------------------------------------------------------
        for (int i = 0; i < out.length; i++)
        {
            out[i] = 0x0;
        }
        
        //----------------------------------------------------------------------
        // Setup the header
        //----------------------------------------------------------------------
        out[0] = (byte) (0xC7);    // header
        // Same layout as the High packet; only the register byte differs, 0x65 here against 0x64
        // for High.
        out[1] = (byte) (0x65);   // set register
        
        out[2] = ByteRoutines.getHighByte((short)counts);       // high byte
        out[3] = ByteRoutines.getLowByte((short)counts);        // low byte
        
        outLength = 17;
        return outLength;
    }
    
    /**
     * A read request differs from the set packet in its first byte, 0xC6 instead of 0xC7, and
     * carries no value.
     */
    protected int setupGetStrobeHigh()
    {
        int outLength = 0;
        //----------------------------------------------------------------------
        // Clear all data
        //----------------------------------------------------------------------
        for (int i = 0; i < out.length; i++)
        {
            out[i] = 0x0;
        }
        
        //----------------------------------------------------------------------
        // Setup the header
        //----------------------------------------------------------------------
        out[0] = (byte) (0xC6);    // header
        out[1] = (byte) (0x64);    // register id
        
        // A get request is just the two header bytes; the caller reads the reply separately.
        outLength = 2;
        return outLength;
    }
    
    protected int setupGetStrobeLow()
    {
        int outLength = 0;
        //----------------------------------------------------------------------
        // Clear all data
        //----------------------------------------------------------------------
        for (int i = 0; i < out.length; i++)
        {
            out[i] = 0x0;
        }
        
        //----------------------------------------------------------------------
        // Setup the header
        //----------------------------------------------------------------------
        out[0] = (byte) (0xC6);    // header
        out[1] = (byte) (0x65);    // register id
        
        outLength = 2;
        return outLength;
    }
    
    public static class USB  extends SingleStrobeImpl_Jaz
    {
        private USBInterface usb;
        
        /**
         * Endpoint 1 OUT. The 0x81 below is endpoint 1 IN, since the top bit of a USB endpoint
         * address marks the device-to-host direction.
         */
        private final static short DATA_OUT = 0x01;
        private final static short LOW_SPEED_DATA_IN = 0x81;
        private final static short MAX_PACKET_SIZE = 512;
        /**
         * Standard endpoint descriptor fields: length 7, type 5 (endpoint), address, attributes 2
         * (bulk), max packet 512 bytes, interval 0.
         */
        private USBEndpointDescriptor dataOutEndPoint =
        new USBEndpointDescriptor(
        (byte)0x07,
        (byte)0x05,
        DATA_OUT,
        (byte)0x02,
        MAX_PACKET_SIZE,
        (byte)0x00);
        
        private USBEndpointDescriptor lowSpeedInEndPoint =
        new USBEndpointDescriptor(
        (byte)0x07,
        (byte)0x05,
        LOW_SPEED_DATA_IN,
        (byte)0x02,
        MAX_PACKET_SIZE,
        (byte)0x00);
        //----------------------------------------------------------------------
        // Constructors
        //----------------------------------------------------------------------
        public USB(USBInterface usbInt)
        {
            super();
            usb = usbInt;
            
            in = usb.getInputBuffer();
            // Uses the USBInterface's own buffers instead of allocating; the locks below are on
            // these arrays.
            out = usb.getOutputBuffer();
        }
        
        //----------------------------------------------------------------------
        // Implemented SingleStrobe Methods
        //----------------------------------------------------------------------
        /**
         * Gets the count at which the Strobe goes high.
         * <P>
         * @return value of the feature.
         * @throws IOException for I/O errors with device
         */
        public int getSingleStrobeHigh() throws IOException
        {
            int value = 0;
            // Every getter takes the lock on in before the lock on out; keep this order so two
            // getters cannot deadlock. Both locks are held from request to reply, so another
            // request cannot slip in between.
            synchronized(in)
            {
                synchronized(out)
                {
                    int outLength = setupGetStrobeHigh();
                    usb.bulkOut(dataOutEndPoint, out, outLength);
                    // The reply is read as 17 bytes. The value is the big-endian 16-bit number in
                    // bytes 2 and 3, with zero upper bytes, so it is never negative.
                    usb.bulkIn(lowSpeedInEndPoint, in, 17);
                    value = ByteRoutines.makeDWord((byte) 0, (byte) 0, in[2], in[3]);
                }
            }
            return value;
        }
        
        /**
         * Sets the count at which the Strobe goes high.
         * <P>
         * @param counts value of the feature.
         * @throws IOException for I/O errors with device
         */
        public void setSingleStrobeHigh(int counts) throws IOException
        {
            // Setters only write and read no reply, so they lock only out.
            synchronized(out)
            {
                int outLength = setupSetStrobeHigh(counts);
                usb.bulkOut(dataOutEndPoint, out, outLength);
            }
        }
        
        /**
         * Gets the count at which the Strobe goes low.
         * <P>
         * @return value of the feature.
         * @throws IOException for I/O errors with device
         */
        public int getSingleStrobeLow() throws IOException
        {
            int value = 0;
            synchronized(in)
            {
                synchronized(out)
                {
                    int outLength = setupGetStrobeLow();
                    usb.bulkOut(dataOutEndPoint, out, outLength);
                    usb.bulkIn(lowSpeedInEndPoint, in, 17);
                    value = ByteRoutines.makeDWord((byte) 0, (byte) 0, in[2], in[3]);
                }
            }
            return value;
        }
        
        
        public void setSingleStrobeEnable(boolean value) throws IOException 
        {
            //undefined for jaz, nothing done for compatibility.
        }
        
        
        public boolean getSingleStrobeEnable() throws IOException
        {
            //undefined for jaz, but always return false for compatibility.
            return false;
        }
        
        /**
         * Sets the counts required before the Strobe goes low.
         * <P>
         * @param counts value of the feature.
         * @throws IOException for I/O errors with device
         */    
        public void setSingleStrobeLow(int counts) throws IOException 
        {
            synchronized(out)
            {
                int outLength = setupSetStrobeLow(counts);
                usb.bulkOut(dataOutEndPoint, out, outLength);
            }
            
        }
    }
    public static class Network extends SingleStrobeImpl_Jaz
    {
        private Socket socket;
        
        //------------------------------------------------------------------
        // Constructors
        //------------------------------------------------------------------
        public Network(Socket sock, byte inputBuffer[], byte outputBuffer[])
        {
            // The caller supplies both buffers. out must hold at least 17 bytes because set
            // packets are written with length 17, and in must hold 17 for the reply.
            socket = sock;
            in = inputBuffer;
            out = outputBuffer;
        }
        
        //----------------------------------------------------------------------
        // Implemented SingleStrobe Methods
        //----------------------------------------------------------------------
        /**
         * Gets the count at which the Strobe goes high.
         * <P>
         * @return value of the feature.
         * @throws IOException for I/O errors with device
         */
        public int getSingleStrobeHigh() throws IOException
        {
            int value = 0;
            synchronized(in)
            {
                synchronized(out)
                {
                    int outLength = setupGetStrobeHigh();
                    socket.getOutputStream().write(out, 0, outLength);
                    new DataInputStream(socket.getInputStream()).readFully(in, 0, 17);
                    
                    value = ByteRoutines.makeDWord((byte) 0, (byte) 0, in[2], in[3]);
                }
            }
            return value;
        }
        
        /**
         * Sets the count at which the Strobe goes high.
         * <P>
         * @param counts value of the feature.
         * @throws IOException for I/O errors with device
         */    
        public void setSingleStrobeHigh(int counts) throws IOException 
        {
            synchronized(out)
            {
                int outLength = setupSetStrobeHigh(counts);
                socket.getOutputStream().write(out, 0, outLength);
            }
        }
        
        /**
         * Gets the count at which the Strobe goes low.
         * <P>
         * @return value of the feature.
         * @throws IOException for I/O errors with device
         */
        public int getSingleStrobeLow() throws IOException
        {
            int value = 0;
            synchronized(in)
            {
                synchronized(out)
                {
                    int outLength = setupGetStrobeLow();
                    socket.getOutputStream().write(out, 0, outLength);
                    new DataInputStream(socket.getInputStream()).readFully(in, 0, 17);
                    value = ByteRoutines.makeDWord((byte) 0, (byte) 0, in[2], in[3]);
                }
            }
            return value;
        }
        
        
        /**
         * Sets the counts required before the Strobe goes low.
         * <P>
         * @param counts value of the feature.
         * @throws IOException for I/O errors with device
         */    
        public void setSingleStrobeLow(int counts) throws IOException
        {
            synchronized(out)
            {
                int outLength = setupSetStrobeLow(counts);
                socket.getOutputStream().write(out, 0, outLength);
            }
        }
        
        public void setSingleStrobeEnable(boolean value) throws IOException 
        {
            //undefined for jaz, nothing done for compatibility.
        }
        
        public boolean getSingleStrobeEnable() throws IOException
        {
            //undefined for jaz, but always return false for compatibility.
            return false;
        }
    }
}
