/*
 * Holds the Jaz continuous strobe settings and builds the set-delay message. Two nested variants
 * send that message, one by USB bulk transfer and one over a network socket. Each variant first
 * caches the delay through the outer setter, then fills the shared output buffer and writes the
 * message while holding that buffer's lock. Subclasses must assign the in and out buffers before
 * any message is built.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

public abstract class ContinuousStrobeImpl_Jaz implements ContinuousStrobeGUIProvider {
	
    private static double countsToMicros = 12.0;
    
	private static final int CONTINUOUS_STROBE_MIN = 0;
	/**
	 * At this maximum the count is 357913941 × 12 = 4294967292, which still fits in the four count
	 * bytes.
	 */
	private static final int CONTINUOUS_STROBE_MAX = 357913941; // (2^32 -1)/12
	private static final int CONTINUOUS_STROBE_STEP = 1;
	
	/**
	 * Null until the first set call, and the getter returns it as is.
	 */
	private Integer strobeDelay = null;

    protected byte[] in;
	protected byte[] out;

	
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";


	public void setContinuousStrobeDelay(int delayMicros) throws IOException {
		strobeDelay = new Integer(delayMicros);
	}
	
	public Integer getContinuousStrobeDelay() {
		return strobeDelay;
	}
	
	public int getContinuousStrobeDelayMinimum() {
		return CONTINUOUS_STROBE_MIN;
	}
	
	public int getContinuousStrobeDelayMaximum() {
		return CONTINUOUS_STROBE_MAX;
	}
	
	public int getContinuousStrobeDelayIncrement(int magnitude) {
		return CONTINUOUS_STROBE_STEP;
	}
	
	public double continuousStrobeCountsToMicros(int counts) {
		return counts / countsToMicros;
	}


    public String[] getFeatureGUIClassnames() {
    	
        return new String[] { panelPath + "." + featurePath };
    }
    
	protected int setupSetDelayMessage(int delayMicros) {
		int in_size = 17;
		int header = 0xC7;
		int command = 0x66;
		int counts;
	    
		// Clears the whole buffer so the bytes after the count, up to the returned length, go out
		// as zeros and not as leftovers from an earlier message.
		for (int i=0; i<out.length; i++) {
			out[i] = 0;
		}
		
		// An int times 12.0 is always a whole number, so rounding leaves it unchanged. For
		// example, 100 us gives 1200 counts.
		counts = (int) (long) Math.rint(delayMicros * countsToMicros);
		
		// header, command, then counts big-endian
		out[0] = (byte) header;
		out[1] = (byte) command;
		// With 1200 (0x000004B0), bytes 2 to 5 are 00 00 04 B0.
		out[2] = (byte) ByteRoutines.getHighByte(ByteRoutines.getHighWord(counts));
		out[3] = (byte) ByteRoutines.getLowByte(ByteRoutines.getHighWord(counts));
		out[4] = (byte) ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
		out[5] = (byte) ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));
		
		// The caller sends this many bytes, which is more than the six bytes written.
		return in_size;
	}
	
	public static class USB extends ContinuousStrobeImpl_Jaz {
		private USBInterface usb;

		private final static short DATA_OUT = 1;
		private final static short LOW_SPEED_DATA_IN = 0x81;
		private final static short MAX_PACKET_SIZE = 512;
		
		/**
		 * Laid out as a standard USB endpoint descriptor: 7 bytes long, type 5 (endpoint), address
		 * 1 (OUT endpoint 1), attributes 2 (bulk), 512-byte packets.
		 */
		private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte) 7,      // length = 7
		        																(byte) 5,      // type == endpoint
		        																DATA_OUT, 
		        																(byte) 2, 
		        																(short) MAX_PACKET_SIZE, 
		        																(byte) 0);
		
		private USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte) 7,      // length = 7
		        																(byte) 5,      // type == endpoint
		        																LOW_SPEED_DATA_IN, 
		        																(byte) 2, 
		        																(short) MAX_PACKET_SIZE, 
		        																(byte) 0);
		

		public USB(USBInterface usbInt) {
			super();
			usb = usbInt;
			in = usb.getInputBuffer();
			out = usb.getOutputBuffer();
		}
		
		public void setContinuousStrobeDelay(int delayMicros) throws IOException {
			super.setContinuousStrobeDelay(delayMicros);
			// Holding the lock stops any other thread that locks this buffer from rewriting its
			// bytes between building and sending.
			synchronized (out) {
				int length = setupSetDelayMessage(delayMicros);
				usb.bulkOut(dataOutEndPoint, out, length);
			}
		}
		
	}

	public static class Network extends ContinuousStrobeImpl_Jaz {
		private Socket socket;

		
		public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer) {
			super();
			socket = sock;
			in = inputBuffer;
			out = outputBuffer;
		}
		
		public void setContinuousStrobeDelay(int delayMicros) throws IOException {
			super.setContinuousStrobeDelay(delayMicros);
			synchronized (out) {
				int length = setupSetDelayMessage(delayMicros);
				socket.getOutputStream().write(out, 0, length);
			}
		}
		
	}
	
}
