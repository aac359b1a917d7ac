/*
 * Shares single strobe handling between two transports that send identical command packets: the
 * base class fills the shared out buffer and returns how many bytes to send, and the nested USB
 * and Network classes send that packet over bulk endpoints or a socket. A read sends a 2-byte
 * request, takes a 17-byte reply into in and builds the count from reply bytes 2 and 3. A write
 * sends a 17-byte packet and reads nothing back. Subclass constructors must assign in and out
 * before any call, since every packet builder writes into out.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public abstract class SingleStrobeImpl_Jaz implements SingleStrobeGUIProvider {

    /**
     * Held as an int, so getSingleStrobeCountsToMicros casts it to double to avoid integer
     * division: 3 counts give 1.5 rather than 1.
     */
    private static int countsToMicros = 2;

    private static final int SINGLE_STROBE_MIN = 0;
    private static final int SINGLE_STROBE_MAX = 65535;
    private static final int SINGLE_STROBE_STEP = 1;

    protected String featurePath = "singlestrobe.SingleStrobeTimingPanel";
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";
    /**
     * Buffers supplied by the subclass constructor; out must hold at least 17 bytes because
     * setters send 17 of them, and in must hold 17 because each reply is read whole into it. Both
     * also serve as the locks that keep one request's send and reply together.
     */
    protected byte [] in;
    protected byte [] out;

    protected SingleStrobeImpl_Jaz () {

    }

    abstract public int getSingleStrobeHigh() 
        throws IOException;

    abstract public int getSingleStrobeLow() 
        throws IOException;

    abstract public void setSingleStrobeHigh(int value) 
        throws IOException;

    abstract public void setSingleStrobeLow(int value) 
        throws IOException;

    public int getSingleStrobeMinimum() {
        return SINGLE_STROBE_MIN;
    }

    public int getSingleStrobeMaximum() {
        return SINGLE_STROBE_MAX;
    }

    public int getSingleStrobeIncrement() {
        return SINGLE_STROBE_STEP;
    }

    public double getSingleStrobeCountsToMicros(int counts) {
        return (counts / (double) countsToMicros);
    }
    
    public String [] getFeatureGUIClassnames() {
       String retval [] =  { (this.panelPath + "." + this.featurePath) };
       return retval;
    }
    
    protected int setupSetStrobeHigh(int counts) {
        // Clearing the whole buffer first makes every byte past the count go out as zero, so
        // leftovers from an earlier request never reach the device inside the 17-byte packet.
        for (int i = 0; i < out.length; i++) {
            out[i] = 0;
        }
        
        out[0] = (byte)0xC7;
        out[1] = (byte)0x64;

        // The cast to short keeps only the low 16 bits, so 70000 goes out as 4464; the getHighByte
        // result lands in byte 2 and the getLowByte result in byte 3.
        out[2] = ByteRoutines.getHighByte((short)counts);
        out[3] = ByteRoutines.getLowByte((short)counts);
        
        // The caller sends this many bytes: the two header bytes, the two count bytes and zero
        // padding up to 17.
        return 17;
    } 
    
    protected int setupSetStrobeLow(int counts) {
        for (int i = 0; i < out.length; i++) {
            out[i] = 0;
        }
        
        out[0] = (byte)0xC7;
        out[1] = (byte)0x65;

        out[2] = ByteRoutines.getHighByte((short)counts);
        out[3] = ByteRoutines.getLowByte((short)counts);
        
        return 17;
    } 
    
    protected int setupGetStrobeHigh() {
        for (int i = 0; i < out.length; i++) {
            out[i] = 0;
        }
        
        out[0] = (byte)0xC6;
        out[1] = (byte)0x64;

        // Read requests are just the two header bytes; the caller reads the reply separately.
        return 2;
    } 
    
    protected int setupGetStrobeLow() {
        for (int i = 0; i < out.length; i++) {
            out[i] = 0;
        }
        
        out[0] = (byte)0xC6;
        out[1] = (byte)0x65;

        return 2;
    } 

    public static class USB extends SingleStrobeImpl_Jaz {

        private USBInterface usb = null;

        private static final short DATA_OUT = 0x0001;
	    private static final short LOW_SPEED_DATA_IN = (short) 0x0081;
	    private static final short MAX_PACKET_SIZE = 512;

	    private USBEndpointDescriptor dataOutEndPoint =
			new USBEndpointDescriptor( (byte)7, (byte)5, DATA_OUT, (byte)2,
                    (short)MAX_PACKET_SIZE, (byte)0);

	    private USBEndpointDescriptor lowSpeedInEndPoint = 
            new USBEndpointDescriptor( (byte)7, (byte)5, LOW_SPEED_DATA_IN, (byte)2, 
                    (short)MAX_PACKET_SIZE, (byte)0);

        /**
         * The buffers come from the USB interface, so these locks also serialize against any other
         * code that locks the same buffer objects.
         */
        public USB(USBInterface usbInt) {
            super();
            this.usb = usbInt;
            in = usb.getInputBuffer();
            out = usb.getOutputBuffer();
        }

        public int getSingleStrobeHigh() 
            throws IOException {
 
            int counts = 0;
 
            // Every reader takes in before out; keeping that single order means two readers can't
            // each hold one lock while waiting for the other. Holding both across send and receive
            // stops another request from overwriting out or in between the two steps.
            synchronized (in) {
                synchronized (out) {
                    int length = setupGetStrobeHigh();

                    usb.bulkOut(dataOutEndPoint, out, length);
                    // The reply is always read as 17 bytes, even though the request was only 2.
                    usb.bulkIn(lowSpeedInEndPoint, in, 17);

                    // The two leading zero bytes leave the count built from reply bytes 2 and 3
                    // alone.
                    counts = ByteRoutines.makeDWord((byte)0, (byte)0, in[2], in[3]);
                }
            }

            return counts;
        }
        
        public void setSingleStrobeHigh(int counts) 
            throws IOException {
            
            // Writes lock only out because nothing is read back into in.
            synchronized (out) {
                int length = setupSetStrobeHigh(counts);
                usb.bulkOut(dataOutEndPoint, out, length);
            }  
        }

        public int getSingleStrobeLow()
            throws IOException {
 
            int counts = 0;
 
            synchronized (in) {
                synchronized (out) {
                    int length = setupGetStrobeLow();

                    usb.bulkOut(dataOutEndPoint, out, length);
                    usb.bulkIn(lowSpeedInEndPoint, in, 17);

                    counts = ByteRoutines.makeDWord((byte)0, (byte)0, in[2], in[3]);
                }
            }

            return counts;
        }

        public void setSingleStrobeLow(int counts)
            throws IOException {
            
            synchronized (out) {
                int length = setupSetStrobeLow(counts);
                usb.bulkOut(dataOutEndPoint, out, length);
            }  
        }


    }

    public static class Network extends SingleStrobeImpl_Jaz {

        private Socket socket = null;

        /**
         * The socket and both buffers are used as given; the buffers act as locks here too, so
         * buffers shared with other code serialize requests with it.
         */
        public Network(Socket sock, byte [] inputBuffer, byte [] outputBuffer) {
            socket = sock;
            in = inputBuffer;
            out = outputBuffer;
        }

        public int getSingleStrobeHigh()
            throws IOException {

            int counts = 0;

            synchronized (in) {
                synchronized (out) {
 
                    int length = setupGetStrobeHigh();

                    socket.getOutputStream().write(out, 0, length);
                    // Reads the whole 17-byte reply into in.
                    new DataInputStream(socket.getInputStream()).readFully(in, 0, 17);
                  
                    counts = ByteRoutines.makeDWord((byte)0, (byte)0, in[2], in[3]);
                }
            }

            return counts;
        }
        
        public void setSingleStrobeHigh(int counts)
            throws IOException {

            synchronized (out) {
                int length = setupSetStrobeHigh(counts);
                socket.getOutputStream().write(out, 0, length);

            }

        }

        public int getSingleStrobeLow()
            throws IOException {

            int counts = 0;

            synchronized (in) {
                synchronized (out) {
 
                    int length = setupGetStrobeLow();

                    socket.getOutputStream().write(out, 0, length);
                    // readFully blocks until all 17 bytes arrive and throws EOFException if the
                    // stream ends first, so a partial reply is never decoded.
                    new DataInputStream(socket.getInputStream()).readFully(in, 0, 17);

                    counts = ByteRoutines.makeDWord((byte)0, (byte)0, in[2], in[3]);

                }
            }

            return counts;
        }

        public void setSingleStrobeLow(int counts)
            throws IOException {
            
            synchronized (out) {
                int length = setupSetStrobeLow(counts);
                socket.getOutputStream().write(out, 0, length);
            }

        }


    }

	private static String __extern__ = "__extern__\n" + "getSingleStrobeMinimum,()I\n" + "getSingleStrobeMaximum,()I\n" +
	"getSingleStrobeIncrement,()I\n" + "getSingleStrobeCountsToMicros,(I)D\n" + "getFeatureGUIClassnames,()[Ljava/lang/String;\n" + "";

}
