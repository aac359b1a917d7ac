package com.ralvadex.utilities;

/**
 * Packs and unpacks the bytes, words (16 bits) and double words (32 bits) of the
 * device protocols. The plain routines take the most significant part first; the
 * ...LE routines take the least significant part first. Bytes are combined as
 * unsigned values; words and double words come back in Java's signed types.
 */
public class ByteRoutines
{
    private ByteRoutines()
    {
    }

    /** Returns bits 0-7 of the value. */
    public static byte getLowByte(int value)
    {
        return (byte) value;
    }

    /** Returns bits 8-15 of the word. */
    public static byte getHighByte(short value)
    {
        return (byte) (value >> 8);
    }

    /** Returns bits 0-15 of the value. */
    public static short getLowWord(int value)
    {
        return (short) value;
    }

    /** Returns bits 16-31 of the value. */
    public static short getHighWord(int value)
    {
        return (short) (value >>> 16);
    }

    /** Makes a word of two bytes, most significant first. */
    public static short makeWord(byte msb, byte lsb)
    {
        return (short) (((msb & 0xFF) << 8) | (lsb & 0xFF));
    }

    /** Makes a word of two bytes, least significant first. */
    public static short makeWordLE(byte lsb, byte msb)
    {
        return makeWord(msb, lsb);
    }

    /** Makes a double word of four bytes, most significant first. */
    public static int makeDWord(byte b3, byte b2, byte b1, byte b0)
    {
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    /** Makes a double word of two words, most significant first. */
    public static int makeDWord(short high, short low)
    {
        return (high << 16) | (low & 0xFFFF);
    }

    /** Makes a double word of four bytes, least significant first. */
    public static int makeDWordLE(byte b0, byte b1, byte b2, byte b3)
    {
        return makeDWord(b3, b2, b1, b0);
    }

    /** Makes a double word of two words, least significant first. */
    public static int makeDWordLE(short low, short high)
    {
        return makeDWord(high, low);
    }

    /** Returns the byte read as unsigned (0-255). */
    public static int signedByteToUnsignedByte(byte value)
    {
        return value & 0xFF;
    }

    /** Returns the byte read as unsigned (0-255). */
    public static short byteToShort(byte value)
    {
        return (short) (value & 0xFF);
    }

    /** Returns the byte read as unsigned (0-255). */
    public static double byteToDouble(byte value)
    {
        return value & 0xFF;
    }
}
