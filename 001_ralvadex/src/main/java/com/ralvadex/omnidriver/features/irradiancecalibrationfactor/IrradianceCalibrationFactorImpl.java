/*
 * Reads and writes a table of per-pixel 32-bit float factors over USB bulk transfers in 60-byte
 * blocks, and supplies default collection-area behaviour and a GUI class name. The two endpoint
 * fields start null and must be set, as a subclass constructor may do, before either transfer
 * method is called. getIrradianceCalibrationFactors sends a three-byte request per block and
 * decodes up to 15 floats from each 60-byte reply. setIrradianceCalibrationFactors sends 63-byte
 * packets, a three-byte header plus 15 floats, and pauses 200 ms after each one.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

public abstract class IrradianceCalibrationFactorImpl extends USBFeature implements
        IrradianceCalibrationFactorGUIProvider {
    protected String featurePath = "irradiancecalibrationfactor.IrradianceCalibrationFactorPanel";
    public USBEndpointDescriptor dataOutEndPoint = null;
    public USBEndpointDescriptor lowSpeedInEndPoint = null;
    /**
     * Every block is 60 bytes, so it holds exactly 15 four-byte floats; it is also the step
     * between block addresses.
     */
    private static final int BLOCK_TRANSFER_SIZE = 60;
    protected int numberOfPixels;

    public IrradianceCalibrationFactorImpl(USBInterface usbInt, int pixelCount) {
        super(usbInt);
        numberOfPixels = pixelCount;
    }

    /**
     * bytesLeft counts down the numberOfPixels*4 bytes still wanted. For 2048 pixels, 8192 bytes
     * take 137 blocks: 136 full ones give 2040 values, and the last gives 8 before the inner loop
     * stops at factorIndex 2048. The address cap of 65476 allows at most 1092 blocks, or 16380
     * values; any entries beyond that stay 0.0.
     */
    public double[] getIrradianceCalibrationFactors() throws IOException {

        int bytesLeft = numberOfPixels * 4;
        double[] retval = new double[numberOfPixels];
        int factorIndex = 0;
        // Both locks are held for the whole read, so other code that synchronizes on the same
        // objects cannot interleave its own request and reply with these.
        synchronized (in) {
            synchronized (out) {
                // read in block #1 -> last used, raw read # of 60 byte packets
                for (int addr = 0; (bytesLeft > 0)
                        && (addr < (65536 - BLOCK_TRANSFER_SIZE));
                        addr += BLOCK_TRANSFER_SIZE, bytesLeft -= BLOCK_TRANSFER_SIZE) {
                    // A fresh buffer is used for each block, so bytes that bulkIn does not fill
                    // are zero rather than left over from the previous block.
                    byte[] b = new byte[BLOCK_TRANSFER_SIZE];
                    out[0] = (byte) 0x6D;
                    out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(addr));
                    out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(addr));
                    // Only the first three bytes of out are sent: the leading byte 0x6D followed
                    // by the two address bytes.
                    usb.bulkOut(dataOutEndPoint, out, 3);
                    usb.bulkIn(lowSpeedInEndPoint, b, BLOCK_TRANSFER_SIZE);

                    //Convert the float value regarding the endian type and place the float value
                    //in the retval array.

                    for (int i = 0; i < b.length && factorIndex < retval.length; i += 4) {
                        // b[i] is passed first, mirroring the setter, which stores the most
                        // significant byte first; the int's bits are reinterpreted as a float and
                        // widened exactly to double.
                        int temp = ByteRoutines.makeDWord(b[i], b[i + 1], b[i + 2], b[i + 3]);
                        float value = Float.intBitsToFloat(temp);
                        retval[factorIndex++] = value;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * A null or empty array returns without any transfer. Values are narrowed to float, so 0.1 is
     * stored as about 0.10000000149. For 2048 values this sends 137 packets and sleeps 137 × 200
     * ms ≈ 27.4 s; the last packet carries 8 values and zeros after them.
     */
    public void setIrradianceCalibrationFactors(double[] data) throws IOException {
        if (null == data || data.length == 0)
        {
            return;
        }

        synchronized (out) {
            int factorIndex = 0;
            int addr = 0;
            // Stops at whichever comes first, all values sent or the address cap, so values past
            // index 16379 are never written.
            while (addr < 65536 - BLOCK_TRANSFER_SIZE && factorIndex < data.length) {
                byte[] b = new byte[BLOCK_TRANSFER_SIZE + 3];
                b[0] = (byte) 0x6E;
                b[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(addr));
                b[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(addr));

                // Each value lands at offset i+3, after the three header bytes, with its most
                // significant byte first.
                for (int i = 0; i < BLOCK_TRANSFER_SIZE && factorIndex < data.length; i += 4)
                {
                    int temp = Float.floatToIntBits((float) data[factorIndex++]);
                    b[i + 3] = (byte) ((temp >> 24) & 0xff);
                    b[i + 4] = (byte) ((temp >> 16) & 0xff);
                    b[i + 5] = (byte) ((temp >> 8) & 0xff);
                    b[i + 6] = (byte) (temp & 0xff);
                }
                usb.bulkOut(dataOutEndPoint, b, BLOCK_TRANSFER_SIZE + 3);
                try {
                    // The pause follows every packet and comes before the address advances. An
                    // interrupt aborts the write with an IOException, and the packets already sent
                    // stay as they are.
                    Thread.sleep(200);
                    addr += BLOCK_TRANSFER_SIZE;
                } catch (InterruptedException ex) {
                    String msg = "EEPROM write might not have completed. Please verify.";
                    logger.severe(msg);
                    throw new IOException(msg);
                }
            }
        }
    }

    public boolean hasCollectionArea() {
        return false;
    }
    /**
     * Throws the unchecked UnsupportedOperationException, not the declared IOException, so callers
     * should check hasCollectionArea first.
     */
    public double getCollectionArea() throws IOException{
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public void setCollectionArea(double area) throws IOException{
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Returns one name: the inherited panelPath, a dot, then featurePath.
     */
    public String[] getFeatureGUIClassnames() {
        return new String[]{panelPath + "." + featurePath};
    }
}
