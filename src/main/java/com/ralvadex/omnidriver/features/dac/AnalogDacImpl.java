/*
 * Controls a device's analog DAC offset and reference through the Ocean binary protocol provider.
 * Setters pack an int into four little-endian bytes and send it as a command; getters send a query
 * with a one-byte zero payload and decode the reply. Constraint queries return 16-byte records of
 * two floats and two ints, which become OffsetConstraints or ReferenceConstraints. A short or
 * missing reply yields 0 for a count and null for constraints.
 */
package com.ralvadex.omnidriver.features.dac;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AnalogDacImpl extends USBFeature implements AnalogDacGUIProvider {

    /**
     * All device traffic in this class goes through this provider; the USB interface is only
     * handed to the superclass.
     */
    protected OceanBinaryProtocolProvider device;

    public AnalogDacImpl(OceanBinaryProtocolProvider obp, USBInterface usbInt)
    {
        super(usbInt);
        this.device = obp;
    }

    /* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.dac.AnalogDac#setOffsetCount(int)
	 */
    public void setOffsetCount(int baselineOffset) throws IOException {
        // Bytes are packed least significant first, so 0x01020304 becomes 04 03 02 01; negative
        // values keep their two's-complement bits.
        byte[] data = new byte[4];
        data[0] = (byte) (baselineOffset & 0xFF);
        data[1] = (byte) ((baselineOffset >> 8) & 0xFF);
        data[2] = (byte) ((baselineOffset >> 16) & 0xFF);
        data[3] = (byte) ((baselineOffset >> 24) & 0xFF);

        device.sendCommandToDevice(1052880, data);
    }

    /* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.dac.AnalogDac#setReferenceCount(int)
	 */
    public void setReferenceCount(int referenceCnt) throws IOException {
        byte[] data = new byte[4];
        data[0] = (byte) (referenceCnt & 0xFF);
        data[1] = (byte) ((referenceCnt >> 8) & 0xFF);
        data[2] = (byte) ((referenceCnt >> 16) & 0xFF);
        data[3] = (byte) ((referenceCnt >> 24) & 0xFF);

        device.sendCommandToDevice(1052881, data);
    }

    /* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.dac.AnalogDac#getReferenceCount()
	 */
    public int getReferenceCount() throws IOException {
        byte[] data;

        data = device.queryDevice(1052865, new byte[] {0});
        // A null or short reply reads as 0, which cannot be told apart from a real count of 0.
        // Otherwise the four reply bytes are passed to makeDWord in reverse order, undoing the
        // low-byte-first layout the setters use.
        if(null == data || data.length < 4)
            return 0;
        else
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
    }

    /* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.dac.AnalogDac#getOffsetCount()
	 */
    public int getOffsetCount() throws IOException {
        byte[] data;

        // Reply handling is the same as in getReferenceCount, but with its own query ID.
        data = device.queryDevice(1052864, new byte[] {0});
        if(null == data || data.length < 4)
            return 0;
        else
            return ByteRoutines.makeDWord(data[3], data[2], data[1], data[0]);
    }

    /* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.dac.AnalogDac#getOffsetConstraints()
	 */
    public OffsetConstraints getOffsetConstraints() throws IOException {
        byte[] data;

        data = device.queryDevice(1052866, new byte[] {0});
        // Fewer than 16 bytes gives null, so callers must check for it; any bytes past the first
        // 16 are ignored.
        if(null == data || data.length < 16)
            return null;
        else
        {
            // The reply is read in this order: minimum volts, maximum volts, minimum DAC count,
            // maximum DAC count, each 4 bytes little-endian.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            float minOffsetValueVolts = byteBuffer.getFloat();
            float maxOffsetValueVolts = byteBuffer.getFloat();
            int minOffsetValueDAC = byteBuffer.getInt();
            int maxOffsetValueDAC = byteBuffer.getInt();

            return new OffsetConstraints(minOffsetValueVolts, maxOffsetValueVolts, minOffsetValueDAC, maxOffsetValueDAC);
        }
    }

    /* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.dac.AnalogDac#getReferenceConstraints()
	 */
    public ReferenceConstraints getReferenceConstraints() throws IOException {
        byte[] data;

        data = device.queryDevice(1052867, new byte[] {0});
        // Uses the same 16-byte layout and null rule as getOffsetConstraints.
        if(null == data || data.length < 16)
            return null;
        else
        {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            float minReferenceValueVolts = byteBuffer.getFloat();
            float maxReferenceValueVolts = byteBuffer.getFloat();
            int minReferenceValueDAC = byteBuffer.getInt();
            int maxReferenceValueDAC = byteBuffer.getInt();


            return new ReferenceConstraints(minReferenceValueVolts, maxReferenceValueVolts, minReferenceValueDAC, maxReferenceValueDAC);
        }
    }

    /**
     * Returns one placeholder message string rather than a loadable panel class name.
     */
    public String[] getFeatureGUIClassnames() {
        return new String[] { "no panel associated with this class."};
    }

    static private String __extern__ = "__extern__\n" +
            "<init>,(Lcom/ralvadex/omnidriver/interfaces/OceanBinaryProtocolProvider;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
            "setOffsetCount,(I)V\n" +
            "setReferenceCount,(I)V\n" +
            "getReferenceCount,()I\n" +
            "getOffsetCount,()I\n" +
            "getOffsetConstraints,()Lcom/ralvadex/omnidriver/features/dac/OffsetConstraints;\n" +
            "getReferenceConstraints,()Lcom/ralvadex/omnidriver/features/dac/ReferenceConstraints;\n" +
            "getFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
