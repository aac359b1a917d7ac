/*
 * Keeps the last internal trigger period and trigger source for a Jaz spectrometer and sends each
 * change to the device as a fixed 17-byte command. The base class stores the values and builds the
 * command in the shared out buffer. The USB and Network subclasses first call the base setter,
 * then, while holding the lock on out, build the message and send it by bulk transfer or through
 * the socket. The getters only return stored values, so each returns null until its setter has
 * run.
 */
package com.ralvadex.omnidriver.features.internaltrigger;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

/**
 * InternalTrigger implementation for Jaz spectrometers.
 *
 */
public abstract class InternalTriggerImpl_Jaz
    implements InternalTriggerGUIProvider
{
    /**
     * Multiplier from microseconds to device counts in setupSetPeriodMessage: 1000 µs becomes
     * 12000 counts.
     */
    private static double countsToMicros = 12.0;

    // Legal range and step of the internal trigger period
    private static final int INTERNAL_TRIGGER_MIN = 0;
    /**
     * 357913941 × 12 = 4294967292, the largest multiple of 12 that fits in an unsigned 32-bit
     * count; these limits are only reported, and the setters do not check them.
     */
    private static final int INTERNAL_TRIGGER_MAX = 357913941;
    private static final int INTERNAL_TRIGGER_STEP = 1;

    /**
     * The USB and Network setters store the new value before sending, so it is kept even when the
     * send throws.
     */
    private Integer triggerPeriod = null;
    private TriggerSource triggerSource = null;

    protected byte[] in;
    protected byte[] out;
    protected String featurePath = "internaltrigger.InternalTriggerPanel";
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";

    public void setInternalTriggerPeriodMicros(int microseconds) throws IOException
    {
        triggerPeriod = new Integer(microseconds);
    }

    public Integer getInternalTriggerPeriodMicros()
    {
        return triggerPeriod;
    }

    public int getInternalTriggerPeriodMinimum()
    {
        return INTERNAL_TRIGGER_MIN;
    }
    public int getInternalTriggerPeriodMaximum()
    {
        return INTERNAL_TRIGGER_MAX;
    }
    public int getInternalTriggerPeriodIncrement()
    {
        return INTERNAL_TRIGGER_STEP;
    }

    public void setTriggerSource(TriggerSource ts) throws IOException
    {
        triggerSource = ts;
    }

    public TriggerSource getTriggerSource()
    {
        return triggerSource;
    }

	/**
	 * With the fields as declared this gives
	 * com.ralvadex.omnidriver.guisupport.features.internaltrigger.InternalTriggerPanel.
	 */
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	}

    public static class USB extends InternalTriggerImpl_Jaz
    {
        private USBInterface usb;

	private static final short DATA_OUT            = 0x01;
	private static final short LOW_SPEED_DATA_IN   = (short)0x81;
	private static final short MAX_PACKET_SIZE     = 512;

	/**
	 * Standard USB endpoint descriptor fields: length 7, type 5 (endpoint), attributes 2 (bulk),
	 * and a 512-byte maximum packet; address 0x01 is endpoint 1 out and 0x81 is endpoint 1 in.
	 */
	private USBEndpointDescriptor dataOutEndPoint =
	    new USBEndpointDescriptor
	    ((byte)7, (byte)5, DATA_OUT, (byte)2, MAX_PACKET_SIZE, (byte)0);

	private USBEndpointDescriptor lowSpeedInEndPoint =
	    new USBEndpointDescriptor
	    ((byte)7, (byte)5, LOW_SPEED_DATA_IN, (byte)2, MAX_PACKET_SIZE, (byte)0);

        /**
         * The buffers come from the USB interface itself, so locking out here also blocks any
         * other code that locks the same buffer.
         */
        public USB(USBInterface usbInt)
        {
            usb = usbInt;
            in = usb.getInputBuffer();
            out = usb.getOutputBuffer();
        }

        public void setInternalTriggerPeriodMicros(int delayMicros) throws IOException
        {
            super.setInternalTriggerPeriodMicros(delayMicros);

            // The lock covers both building and sending, so another thread cannot overwrite out
            // between the two steps.
            synchronized (out)
            {
                int messageLength = setupSetPeriodMessage(delayMicros);
                usb.bulkOut(dataOutEndPoint, out, messageLength);
            }
        }

        public void setTriggerSource(TriggerSource source) throws IOException
        {
            super.setTriggerSource(source);

            synchronized (out)
            {
                // A null source is stored by the base setter and then throws NullPointerException
                // here when its mode is read.
                int messageLength = setupSetSourceMessage(source);
                usb.bulkOut(dataOutEndPoint, out, messageLength);
            }
        }
    }

    public static class Network extends InternalTriggerImpl_Jaz
    {
        private Socket socket;

        /**
         * Both buffers are supplied by the caller, and out must hold at least 17 bytes because
         * each message writes that many from it.
         */
        public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer)
        {
            socket = sock;
            in = inputBuffer;
            out = outputBuffer;
        }

        public void setInternalTriggerPeriodMicros(int delayMicros) throws IOException
        {
            super.setInternalTriggerPeriodMicros(delayMicros);

            synchronized( out )
            {
                int messageLength = setupSetPeriodMessage(delayMicros);
                (socket.getOutputStream()).write( out, 0, messageLength );
            }
        }

        public void setTriggerSource(TriggerSource source) throws IOException
        {
            super.setTriggerSource(source);

            synchronized( out )
            {
                int messageLength = setupSetSourceMessage(source);
                (socket.getOutputStream()).write( out, 0, messageLength );
            }
        }
    }

    /**
     * Sets the message up in the outbound buffer for a bulk write.
     *
     * @param periodMicros The period, in microseconds.
     * @return The length of the new message.
     */
    protected int setupSetPeriodMessage(int periodMicros)
    {
        /* Zero out the message block */
        for (int index = 0; index < out.length; index++)
        {
            // Clearing the whole buffer leaves every byte after the payload zero in the
            // fixed-length message.
            out[index] = 0;
        }

        // counts are an unsigned 32-bit value
        int counts = (int) (long) Math.rint(
	    periodMicros * countsToMicros );

        /*
         * Setup the message: command bytes followed by the counts, most significant byte first.
         */
        out[0] = (byte) 0xC7;
        out[1] = (byte) 0x62;
        // The count is sent most significant byte first: 1000 µs gives 12000 = 0x00002EE0, so the
        // bytes are 00 00 2E E0. Math.rint rounds to the nearest count, and the long-to-int cast
        // keeps the low 32 bits, so counts above 2^31 become negative but still yield the correct
        // unsigned bytes.
        out[2] = ByteRoutines.getHighByte( ByteRoutines.getHighWord(counts) );
        out[3] = ByteRoutines.getLowByte(  ByteRoutines.getHighWord(counts) );
        out[4] = ByteRoutines.getHighByte( ByteRoutines.getLowWord(counts) );
        out[5] = ByteRoutines.getLowByte(  ByteRoutines.getLowWord(counts) );

        return 17;
    }

    /**
     * Sets the message up in the outbound buffer for a bulk write.
     *
     * @param source The source to set
     * @return The length of the new message.
     */
    protected int setupSetSourceMessage(TriggerSource source)
    {
        /* Zero out the message block */
        for (int index = 0; index < out.length; index++)
        {
            // This second clearing is needed because out is shared with the period message, whose
            // bytes 4 and 5 would otherwise remain.
            out[index] = 0;
        }

        //
        // Setup the message: command bytes followed by the trigger mode.
        //
        out[0] = (byte)0xC7;
        out[1] = (byte)0x61;
        out[2] = 0;
        // The payload is the source's mode, not the wrapper's integer code: INTERNAL sends 4 and
        // EXTERNAL sends 0.
        out[3] = (byte)source.getMode();

        return 17;
    }

    private static String __extern__ =
"__extern__\n" +
"<init>,()V\n" +
"setInternalTriggerPeriodMicros,(I)V\n" +
"getInternalTriggerPeriodMicros,()Ljava/lang/Integer;\n" +
"getInternalTriggerPeriodMinimum,()I\n" +
"getInternalTriggerPeriodMaximum,()I\n" +
"getInternalTriggerPeriodIncrement,()I\n" +
"setTriggerSource,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)V\n" +
"getTriggerSource,()Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;\n" +
"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
"";
}
