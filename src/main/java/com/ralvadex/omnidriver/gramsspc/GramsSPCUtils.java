/*
 * Converts integers, floats, doubles and ASCII strings to and from byte arrays, with the byte
 * order chosen by a version byte. VERSION_NEW_LSB and VERSION_OLD put the least significant byte
 * first, VERSION_NEW_MSB puts the most significant byte first, and any other value throws
 * IllegalStateException. Floating-point values travel as their IEEE 754 bit patterns. addToStream
 * returns the next write offset, which encodeDataArray uses to pack doubles as consecutive 32-bit
 * floats.
 */
package com.ralvadex.omnidriver.gramsspc;

import java.io.UnsupportedEncodingException;

public class GramsSPCUtils {
    private GramsSPCUtils() {
    }

    // File versions 75 and 77 store values little-endian, version 76 big-endian.
    public static int decodeInteger32(byte[] data, byte version) {
        int retval;
        // The non-short-circuit | acts like || here because both sides are plain comparisons. The
        // version check in the else branch runs only when neither little-endian version matched.
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            // Each byte is masked with 0xff before shifting so that a negative byte does not
            // sign-extend over the higher bytes. Only data[0..3] are read, and a shorter array
            // throws ArrayIndexOutOfBoundsException. Example: {0x78, 0x56, 0x34, 0x12} gives
            // 0x12345678.
            retval = (data[3] & 0xff) << 24 | (data[2] & 0xff) << 16 | (data[1] & 0xff) << 8 | (data[0] & 0xff);
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot decode data with invalid file version");
            }
            retval = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
        }
        return retval;
    }

    public static byte[] encodeInteger32(int i, byte version) {
        byte[] retval = new byte[4];
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            retval[0] = (byte) (i & 255);
            // The char literal widens to the int mask 0xff00, and 16711680 and -16777216 below are
            // 0xff0000 and 0xff000000. The arithmetic >> can sign-fill the top bits, but the byte
            // cast keeps only the low eight, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
            retval[1] = (byte) ((i & '\uff00') >> 8);
            retval[2] = (byte) ((i & 16711680) >> 16);
            retval[3] = (byte) ((i & -16777216) >> 24);
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot encode data with invalid file version");
            }
            retval[3] = (byte) (i & 255);
            retval[2] = (byte) ((i & '\uff00') >> 8);
            retval[1] = (byte) ((i & 16711680) >> 16);
            retval[0] = (byte) ((i & -16777216) >> 24);
        }
        return retval;
    }

    public static short decodeInteger16(byte[] data, byte version) {
        short retval;
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            // The cast to short keeps the sign of the assembled 16 bits, so {0xff, 0xff} decodes
            // to -1.
            retval = (short) ((data[1] & 0xff) << 8 | (data[0] & 0xff));
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot decode data with invalid file version");
            }
            retval = (short) ((data[0] & 0xff) << 8 | (data[1] & 0xff));
        }
        return retval;
    }

    public static byte[] encodeInteger16(short s, byte version) {
        byte[] retval = new byte[2];
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            retval[0] = (byte) (s & 255);
            // s is sign-extended to int before masking. This does not matter because the mask
            // keeps only bits 8 to 15, so -2 (0xfffe) encodes as {0xfe, 0xff}.
            retval[1] = (byte) ((s & '\uff00') >> 8);
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot encode data with invalid file version");
            }
            retval[1] = (byte) (s & 255);
            retval[0] = (byte) ((s & '\uff00') >> 8);
        }
        return retval;
    }

    public static double decodeDouble64(byte[] data, byte version) {
        long bits;
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            // The 0xffL masks force long arithmetic. With int operands, a shift by 32 or more
            // would wrap modulo 32 and corrupt the upper four bytes.
            bits = (data[7] & 0xffL) << 56 | (data[6] & 0xffL) << 48 | (data[5] & 0xffL) << 40 | (data[4] & 0xffL) << 32
                    | (data[3] & 0xffL) << 24 | (data[2] & 0xffL) << 16 | (data[1] & 0xffL) << 8 | (data[0] & 0xffL);
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot decode data with invalid file version");
            }
            bits = (data[0] & 0xffL) << 56 | (data[1] & 0xffL) << 48 | (data[2] & 0xffL) << 40 | (data[3] & 0xffL) << 32
                    | (data[4] & 0xffL) << 24 | (data[5] & 0xffL) << 16 | (data[6] & 0xffL) << 8 | (data[7] & 0xffL);
        }
        return Double.longBitsToDouble(bits);
    }

    public static byte[] encodeDouble64(double d, byte version) {
        byte[] retval = new byte[8];
        long bits = Double.doubleToLongBits(d);
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            retval[0] = (byte) ((int) (bits & 255L));
            retval[1] = (byte) ((int) ((bits & 65280L) >> 8));
            retval[2] = (byte) ((int) ((bits & 16711680L) >> 16));
            // The masks are 0xff shifted up by eight bits per byte, written in decimal:
            // 4278190080L is 0xff000000L, and the last mask is 0xff00000000000000L, which is
            // negative as a signed long. Example: 1.0 has bits 0x3ff0000000000000 and encodes here
            // as {0, 0, 0, 0, 0, 0, 0xf0, 0x3f}.
            retval[3] = (byte) ((int) ((bits & 4278190080L) >> 24));
            retval[4] = (byte) ((int) ((bits & 1095216660480L) >> 32));
            retval[5] = (byte) ((int) ((bits & 280375465082880L) >> 40));
            retval[6] = (byte) ((int) ((bits & 71776119061217280L) >> 48));
            retval[7] = (byte) ((int) ((bits & -72057594037927936L) >> 56));
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot encode data with invalid file version");
            }
            retval[7] = (byte) ((int) (bits & 255L));
            retval[6] = (byte) ((int) ((bits & 65280L) >> 8));
            retval[5] = (byte) ((int) ((bits & 16711680L) >> 16));
            retval[4] = (byte) ((int) ((bits & 4278190080L) >> 24));
            retval[3] = (byte) ((int) ((bits & 1095216660480L) >> 32));
            retval[2] = (byte) ((int) ((bits & 280375465082880L) >> 40));
            retval[1] = (byte) ((int) ((bits & 71776119061217280L) >> 48));
            retval[0] = (byte) ((int) ((bits & -72057594037927936L) >> 56));
        }
        return retval;
    }

    public static float decodeFloat32(byte[] data, byte version) {
        int bits;
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            bits = (data[3] & 0xff) << 24 | (data[2] & 0xff) << 16 | (data[1] & 0xff) << 8 | (data[0] & 0xff);
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot decode data with invalid file version");
            }
            bits = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
        }
        return Float.intBitsToFloat(bits);
    }

    public static byte[] encodeFloat32(float f, byte version) {
        byte[] retval = new byte[4];
        int bits = Float.floatToIntBits(f);
        if (GramsSPCConstants.VERSION_NEW_LSB == version | GramsSPCConstants.VERSION_OLD == version) {
            // Widening bits to long sign-extends it, but each mask picks out a single byte, so the
            // result matches plain int masking. Example: 1.0f (0x3f800000) encodes as {0, 0, 0x80,
            // 0x3f}.
            retval[0] = (byte) ((int) ((long) bits & 255L));
            retval[1] = (byte) ((int) (((long) bits & 65280L) >> 8));
            retval[2] = (byte) ((int) (((long) bits & 16711680L) >> 16));
            retval[3] = (byte) ((int) (((long) bits & 4278190080L) >> 24));
        } else {
            if (GramsSPCConstants.VERSION_NEW_MSB != version) {
                throw new IllegalStateException("Cannot encode data with invalid file version");
            }
            retval[3] = (byte) ((int) ((long) bits & 255L));
            retval[2] = (byte) ((int) (((long) bits & 65280L) >> 8));
            retval[1] = (byte) ((int) (((long) bits & 16711680L) >> 16));
            retval[0] = (byte) ((int) (((long) bits & 4278190080L) >> 24));
        }
        return retval;
    }

    public static String decodeString(byte[] data) {
        // Only the first byte is tested for the empty case; otherwise the whole array is decoded.
        // Any zero padding after the text stays in the result as NUL characters, and an empty
        // array throws ArrayIndexOutOfBoundsException.
        if (0 == data[0]) {
            return new String();
        } else {
            String retval;
            try {
                // US-ASCII is a charset every Java platform must support, so the catch branch is
                // not expected to run.
                retval = new String(data, "US-ASCII");
            } catch (UnsupportedEncodingException uee) {
                retval = new String();
            }

            return retval;
        }
    }

    /**
     * Always returns exactly maxLength bytes. An empty string gives all zeros. Otherwise the text
     * is cut to fit and the last byte is forced to zero, so at most maxLength - 1 characters
     * survive: "ABCDE" with maxLength 4 gives {'A', 'B', 'C', 0}.
     */
    public static byte[] encodeString(String string, int maxLength) {
        if (string.length() == 0) {
            return new byte[maxLength];
        } else {
            try {
                byte[] bytes = string.getBytes("US-ASCII");
                byte[] res = new byte[maxLength];
                int len = Math.min(maxLength, bytes.length);

                for(int i = 0; i < len; ++i) {
                    res[i] = bytes[i];
                }

                // This step overwrites the last copied character when the text fills the field. A
                // maxLength of 0 with a non-empty string throws here. Shorter text needs nothing
                // more, because the new array is already zero-filled.
                res[maxLength - 1] = 0;
                return res;
            } catch (UnsupportedEncodingException uee) {
                return new byte[maxLength];
            }
        }
    }

    /**
     * Returns the ASCII bytes plus one terminating zero, so "AB" gives {'A', 'B', 0}. An empty
     * string gives a zero-length array with no terminator.
     */
    public static byte[] encodeString(String string) {
        if (string.length() == 0) {
            return new byte[0];
        } else {
            try {
                byte[] stringBytes = string.getBytes("US-ASCII");
                byte[] ascii = new byte[stringBytes.length + 1];
                System.arraycopy(stringBytes, 0, ascii, 0, stringBytes.length);
                ascii[ascii.length - 1] = 0;
                return ascii;
            } catch (UnsupportedEncodingException uee) {
                return new byte[0];
            }
        }
    }

    /**
     * Copies all of source into target at offset and returns the offset just past it, so
     * successive calls can be chained. If target lacks room, System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    public static int addToStream(byte[] source, byte[] target, int offset) {
        System.arraycopy(source, 0, target, offset, source.length);
        return offset + source.length;
    }

    /**
     * Each double is narrowed to float before encoding, which loses precision and turns values
     * beyond float range into infinity. Element i lands at byte 4 * i, so three values give a
     * 12-byte array.
     */
    public static byte[] encodeDataArray(double[] array, byte version) {
        byte[] bs = new byte[4 * array.length];
        int i = 0;

        for(int offset = 0; i < array.length; offset += 4) {
            byte[] converted = encodeFloat32((float)array[i], version);
            addToStream(converted, bs, offset);
            ++i;
        }

        return bs;
    }

    private static String __extern__ = "__extern__\ndecodeInteger32,([BB)I\nencodeInteger32,(IB)[B\ndecodeInteger16,([BB)S\nencodeInteger16,(SB)[B\ndecodeDouble64,([BB)D\nencodeDouble64,(DB)[B\ndecodeFloat32,([BB)F\nencodeFloat32,(FB)[B\ndecodeString,([B)Ljava/lang/String;\nencodeString,(Ljava/lang/String;I)[B\nencodeString,(Ljava/lang/String;)[B\naddToStream,([B[BI)I\nencodeDataArray,([DB)[B\n";
}
