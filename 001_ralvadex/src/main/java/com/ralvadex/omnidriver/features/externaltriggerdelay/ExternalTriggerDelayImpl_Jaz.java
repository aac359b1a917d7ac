/*
 * Holds an external trigger delay and sends it to the device as a four-byte command, over a USB
 * bulk endpoint or a network socket. The abstract base checks the 0-65535 range and caches the
 * value. The nested USB and Network subclasses run that check first, then send the bytes built by
 * getControlString. The cached value is null until a set passes validation, and the minimum,
 * maximum and increment getters return fixed limits.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

public abstract class ExternalTriggerDelayImpl_Jaz
		implements ExternalTriggerDelayGUIProvider {

	// Generic Hardware Trigger Delay Vars/Constants
	private Integer triggerDelay = null;

	private final int MIN_TRIGGER_DELAY = 0;

	private final int MAX_TRIGGER_DELAY = 65535;

	private final int TRIGGER_DELAY_INCREMENT = 1;

	/**
	 * Divisor for the counts-to-microseconds conversion: 100 counts give 100 / 2.0 = 50.0
	 * microseconds.
	 */
	private double countsPerMicros = 2.0;

	protected String featurePath = "externaltriggerdelay.ExternalTriggerDelayPanel";
	protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

	/**
	 * Private, so only the nested USB and Network classes, which can reach it, are able to
	 * subclass this type.
	 */
	private ExternalTriggerDelayImpl_Jaz() {
	}

	public double triggerDelayCountsToMicroseconds(int counts) {
		double microseconds = counts / countsPerMicros;
		return microseconds;
	}

	////////////////////////////////////////////////////////////////////////////
	// External Trigger Delay
	public void setExternalTriggerDelay(int delay) throws IOException {
		// Both bounds are inclusive: 0 and 65535 are accepted, while -1 or 65536 throw and leave
		// the cached value untouched.
		if (delay > MAX_TRIGGER_DELAY || delay < MIN_TRIGGER_DELAY) {
			throw new IllegalArgumentException(
					"Hardware trigger delay must be between "
							+ MIN_TRIGGER_DELAY + "-" + MAX_TRIGGER_DELAY);
		} else {
			triggerDelay = new Integer(delay);
		}
	}

	public String[] getFeatureGUIClassnames() {
		String sctpanel[] = { panelPath + "." + featurePath };
		return sctpanel;
	}

	public int getExternalTriggerDelayMinimum() {
		return MIN_TRIGGER_DELAY;
	}

    public int getExternalTriggerDelayMaximum() {
		return MAX_TRIGGER_DELAY;
	}

	public int getExternalTriggerDelayIncrement() {
		return TRIGGER_DELAY_INCREMENT;
	}

	public Integer getExternalTriggerDelay() {
		return triggerDelay;
	}

	/**
	 * Two fixed prefix bytes are followed by the delay's low byte and then its high byte, so 300
	 * (0x012C) puts 0x2C in position 2 and 0x01 in position 3.
	 */
	protected byte[] getControlString(int delay) {
		byte result[] = new byte[4];
		result[0] = (byte) 'j';
		result[1] = (byte) '4';
		result[2] = (byte) ByteRoutines.getLowByte((short) delay);
		result[3] = (byte) ByteRoutines.getHighByte((short) delay);
		return result;
	}

	public static class USB extends ExternalTriggerDelayImpl_Jaz {
		private USBInterface usb = null;
		private static final short DATA_OUT = (short) 0x01;
		private static final short LOW_SPEED_DATA_IN = (short) 0x81;
		private static final short MAX_PACKET_SIZE = 0x200;
		/**
		 * Endpoint built from DATA_OUT and MAX_PACKET_SIZE (0x200 = 512 bytes), used for every
		 * trigger delay command this class sends.
		 */
		private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
				(byte) 7, (byte) 0x05, DATA_OUT, (byte) 0x02, MAX_PACKET_SIZE,
				(byte) 0);

		public USB(USBInterface usbInt) {
			super();
			usb = usbInt;
		}

		public void setExternalTriggerDelay(int delay) throws IOException {
			// Validation runs first, so an out-of-range delay throws before anything is written to
			// the endpoint.
			super.setExternalTriggerDelay(delay);
			byte[] cmd = getControlString(delay);
			byte[] out = usb.getOutputBuffer();
			// Locks the interface's shared output buffer so this write does not interleave with
			// other code that locks the same buffer, even though cmd is the array actually sent.
			synchronized (out) {
				usb.bulkOut(dataOutEndPoint, cmd, 4);
			}
		}
	}

	public static class Network extends ExternalTriggerDelayImpl_Jaz {
		private Socket socket = null;
		private byte[] out;

		public Network(Socket sock, byte[] outBuffer) {
			super();
			socket = sock;
			out = outBuffer;
		}

		public void setExternalTriggerDelay(int delay) throws IOException {
            super.setExternalTriggerDelay(delay);
            byte[] cmd = getControlString(delay);
	        // Synchronizes on the buffer given at construction, so callers that share it can
	        // serialize their socket writes.
	        synchronized(out) {
	            socket.getOutputStream().write(cmd,0,4);
	        }
		}

	}

	private static String __extern__ = "__extern__\n"
			+ "triggerDelayCountsToMicroseconds,(I)D\n"
			+ "setExternalTriggerDelay,(I)V\n"
			+ "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
			+ "getExternalTriggerDelayMinimum,()I\n"
			+ "getExternalTriggerDelayMaximum,()I\n"
			+ "getExternalTriggerDelayIncrement,()I\n"
			+ "getExternalTriggerDelay,()Ljava/lang/Integer;\n";

}
