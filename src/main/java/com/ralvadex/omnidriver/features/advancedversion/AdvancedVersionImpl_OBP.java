/*
 * Obtains the CPU, CPU sub-version and FPGA firmware versions by sending fixed message codes
 * through an OceanBinaryProtocolProvider. The first two reply bytes are read as a little-endian
 * unsigned 16-bit number and returned as hex text. Each query needs a reply of at least two bytes
 * or it throws IOException.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdvancedVersionImpl_OBP
extends AdvancedVersionImpl {

    public AdvancedVersionImpl_OBP(OceanBinaryProtocolProvider device,
            USBInterface usbInt) {
        super(usbInt);
        
        this.device=device;
    }

    @Override
    public String getCpuVersion()
    throws IOException {

        // Query code 144 is sent with no payload; codes 146 and 145 below use the same request
        // shape.
        byte[] result =
            device.queryDevice(
                144,
                null);

        // A null or one-byte reply fails, and any bytes after the first two are ignored.
        if (null == result ||
                result.length < 2) {
            throw new IOException("Failed to get cpu version.");
        }

        // Example: reply bytes 0x34, 0x12 give 0x1234 and the string "1234". The short is masked
        // to 16 bits, so a value above 0x7FFF prints as four hex digits.
        int value =
            ByteBuffer.wrap(result).order(
                    ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;

        return Integer.toHexString(value);

    }

    @Override
    public String getCpuSubVersion()
    throws IOException {

        byte[] result =
            device.queryDevice(
                146,
                null);

        if (null == result ||
                result.length < 2) {
            throw new IOException("Failed to get cpu version.");
        }

        int value =
            ByteBuffer.wrap(result).order(
                    ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;

        // Leading zeros vanish: bytes 0x02, 0x01 give 0x0102 and the string "102".
        return Integer.toHexString(value);

    }

    @Override
    public String getFPGAFirmwareVersion()
    throws IOException {

        byte[] result =
            device.queryDevice(
                145,
                null);

        if (null == result ||
                result.length < 2) {
            throw new IOException("Failed to get cpu version.");
        }

        int value =
            ByteBuffer.wrap(result).order(
                    ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;

        return Integer.toHexString(value);
    }

    /**
     * Set once in the constructor and used by all three queries.
     */
    protected OceanBinaryProtocolProvider device;

}
