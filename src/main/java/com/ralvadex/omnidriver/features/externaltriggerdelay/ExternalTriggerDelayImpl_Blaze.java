/*
 * Reads the external trigger delay and its minimum, maximum and increment from the device through
 * binary protocol queries, while setting is inherited unchanged from the OBP parent. Each query
 * sends a one-byte zero payload and expects at least four reply bytes. A missing or short reply,
 * or an IOException, makes the getter return a built-in default instead of failing. Delays are
 * handled in microseconds, so the count conversion is an identity.
 */
package com.ralvadex.omnidriver.features.externaltriggerdelay;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

/**
 * <code>ExternalTriggerDelayImpl_Blaze</code> allows reading of external trigger
 * delay settings.
 */
public class ExternalTriggerDelayImpl_Blaze extends ExternalTriggerDelayImpl_OBP {
	protected OceanBinaryProtocolProvider device; 
	protected Socket socket;
	/**
	 * Fallback for getExternalTriggerDelay when the device cannot be read; it starts at 0.
	 */
	protected Integer triggerDelay = 0;
	
	private static final int DELAY_MAX_USEC = 1000000; 
	private static final int DELAY_MIN_USEC = 0;
	private static final int DELAY_INCREMENT_USEC = 1;
	
	private static final float USEC_PER_COUNT = 1;
	
	public ExternalTriggerDelayImpl_Blaze(OceanBinaryProtocolProvider obp, USBInterface usbInt) {
	    // protocol instance will be used directly
		super(obp, usbInt);
		this.device = obp;
	}

	///////////////////////////////////////////////////////////////////
	// Simple Get calls
	@Override
    public Integer getExternalTriggerDelay() {
		try {
			byte[] data = this.device.queryDevice(0x00110500, new byte[] {0});
			// Null or fewer than four bytes means there is no usable value, so the fallback is
			// returned instead of indexing past the array.
			if(null == data || data.length < 4) {
				return this.triggerDelay;
			} 
			// The four reply bytes are passed to makeDWord in reverse order, data[3] first.
			return  ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		} catch (IOException io) {
			return this.triggerDelay;
		}
    }
	
	@Override
    public double triggerDelayCountsToMicroseconds(int counts) {
		// Float division by 1, so 250 counts return 250.0.
		return counts / USEC_PER_COUNT;
	}

	@Override
	public int getExternalTriggerDelayMinimum() {
		try {
			byte[] data = this.device.queryDevice(0x00110501, new byte[] {0});
			if(null == data || data.length < 4) {
				return DELAY_MIN_USEC;
			} 
			return  ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		} catch (IOException io) {
			return DELAY_MIN_USEC;
		}
	}

	@Override
	public int getExternalTriggerDelayMaximum() {
		try {
			byte[] data = this.device.queryDevice(0x00110502, new byte[] {0});
			if(null == data || data.length < 4) {
				// Defaults to 1000000 microseconds when the device gives no usable answer.
				return DELAY_MAX_USEC;
			} 
			return  ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		} catch (IOException io) {
			return DELAY_MAX_USEC;
		}
	}
	
	@Override
	public int getExternalTriggerDelayIncrement() {
		try {
			byte[] data = this.device.queryDevice(0x00110503, new byte[] {0});
			if(null == data || data.length < 4) {
				return DELAY_INCREMENT_USEC;
			} 
			return  ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
		} catch (IOException io) {
			return DELAY_INCREMENT_USEC;
		}
	}
	
    private static String __extern__ = "__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
		+ "getExternalTriggerDelay,()Ljava/lang/Integer;\n"
		+ "triggerDelayCountsToMicroseconds,(I)D\n"
        + "getExternalTriggerDelayMinimum,()I\n"
        + "getExternalTriggerDelayMaximum,()I\n"
        + "getExternalTriggerDelayIncrement,()I\n";
}
