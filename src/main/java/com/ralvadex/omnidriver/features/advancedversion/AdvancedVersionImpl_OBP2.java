/*
 * Obtains version strings through OceanBinaryProtocolProvider queries with codes 4, 2 and 5, each
 * sent without a payload. The CPU and FPGA versions are built from reply bytes as dotted hex,
 * highest-index byte first. The CPU sub-version is the raw reply decoded as text. A reply that is
 * null or too short raises IOException before any byte is read.
 */
package com.ralvadex.omnidriver.features.advancedversion;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdvancedVersionImpl_OBP2
extends AdvancedVersionImpl {

    public AdvancedVersionImpl_OBP2(OceanBinaryProtocolProvider device,
            USBInterface usbInt) {
        super(usbInt);
        
        this.device=device;
    }

    @Override
    public String getCpuVersion()
    throws IOException {

        byte[] result =
            device.queryDevice(
                4,
                null);

        // three version bytes are read below
        if (null == result ||
                result.length < 3) {
            throw new IOException("Failed to get hw revision.");
        }

        // Example: reply 0x03, 0x02, 0x01 gives "1.2.3". Each byte is masked to 0-255 first, so a
        // byte above 0x7F prints as two digits.
        String str2=Integer.toHexString(result[2] & 0xFF);
        String str1=Integer.toHexString(result[1] & 0xFF);
        String str0=Integer.toHexString(result[0] & 0xFF);

        StringBuilder sb = new StringBuilder(str2);
        sb.append(".");
        sb.append(str1);
        sb.append(".");
        sb.append(str0);

        return sb.toString();

    }

    @Override
    public String getCpuSubVersion()
    throws IOException {

        byte[] result =
            device.queryDevice(
                2,
                null);

        if (null == result ||
                result.length < 1) {
            throw new IOException("Failed to get hw revision.");
        }

        // Decodes with the platform default charset, and every byte of the reply becomes part of
        // the string.
        return (new String(result));

    }

    @Override
    public String getFPGAFirmwareVersion()
    throws IOException {


        byte[] result =
            device.queryDevice(
                5,
                null);

        if (null == result ||
                result.length < 3) {
            throw new IOException("Failed to get fpga version.");
        }

        StringBuilder sb = new StringBuilder();
        int num;
        String hex;

        // A four-byte reply is read as one little-endian int, and digits 0, 2 and 4 of its hex
        // form are joined. For example, bytes 0x00, 0x00, 0x20, 0x10 give 0x10200000, hex
        // "10200000" and the result "1.2.0".
        if (result.length == 4) {

            num = ByteBuffer.wrap(result).order(
                    ByteOrder.LITTLE_ENDIAN).getInt();
            hex=Integer.toHexString(num);
            // The hex string needs at least five digits, meaning a value of 0x10000 or more or a
            // negative int; otherwise substring throws StringIndexOutOfBoundsException.
            sb.append(hex.substring(0,1));
            sb.append(".");
            sb.append(hex.substring(2,3));
            sb.append(".");
            sb.append(hex.substring(4,5));
        }
        else {
            // A reply of three bytes, or of more than four, uses bytes 2, 1 and 0 as getCpuVersion
            // does: 0x01, 0x02, 0x03 give "3.2.1".
            hex=Integer.toHexString(result[2] & 0xFF);
            sb.append(hex);
            sb.append(".");
            hex=Integer.toHexString(result[1] & 0xFF);
            sb.append(hex);
            sb.append(".");
            hex=Integer.toHexString(result[0] & 0xFF);
            sb.append(hex);

        }

        return sb.toString();
    }

    /**
     * Set once in the constructor and used by all three queries.
     */
    protected OceanBinaryProtocolProvider device;

}
