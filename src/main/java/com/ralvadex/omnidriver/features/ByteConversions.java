package com.ralvadex.omnidriver.features;

/**
 *  Utilities for translating the raw bytes received from USB and storing them
 *  into more useful data formats.
 *
 */
public class ByteConversions {
	
	/**
	 * Converts a number of raw bytes from USB and converts them into a long
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @param maxLength the maximum length in bytes to convert
	 * @return the numerical value of the input bytes
	 */
	public static long bytesToLong(byte[] bytes, int start, int maxLength){
		// A zero length, null array or empty array returns 0 before any range check, so a null
		// array never throws here.
		if (0 == maxLength || null == bytes || 0 == bytes.length){
			return 0l;
		}
		// A start equal to bytes.length also throws, because no byte would be left to read.
		if (maxLength < 0 || start < 0 || start >= bytes.length){
			throw new IllegalArgumentException("Inconsistent range parameters: " +
					start + ", " + maxLength);
		}
		long retval = 0l;
		int maxBytes = Math.min(maxLength, 8); // Never read more than 8 bytes
		// A short array is not an error: reading stops at its end and the missing high bytes count
		// as zero. For example, 3 bytes left with maxLength 8 reads 3 bytes.
		int offsetLimit = Math.min(bytes.length, start + maxBytes);
		int rawOffset = start;
		for (int i = 0; rawOffset < offsetLimit; ++i, ++rawOffset){
			// The mask stops sign extension, so byte 0xFF adds 255 rather than setting every high
			// bit.
			long term = (long)(bytes[rawOffset] & 0xff);
			// Little-endian: the byte at start is least significant. For example, {0x34, 0x12}
			// gives 0x1234, which is 4660.
			retval |= ((term) << (8 * i));
		}
		return retval;
	}
	
	/**
	 * Convenience method to convert up to 8 bytes of a byte array to a long
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @return the numerical value of the input bytes
	 */
	public static long bytesToLong(byte[] bytes, int start){
		return bytesToLong(bytes, start, 8);
	}

	/**
	 * Converts a number of raw bytes from USB and converts them into an integer.
	 * Always limits the variable to 4 bytes
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @param maxLength Maximum number of bytes to convert
	 * @return the numerical value of the input bytes
	 */
	public static int bytesToInteger(byte[] bytes, int start, int maxLength){
		// The int cast keeps the low 32 bits, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
		int maxBytes = Math.min(maxLength, 4); // Never read more than 4 bytes
		return (int)(bytesToLong(bytes, start, maxBytes));
	}
	
	/**
	 * Convenience method to convert up to 4 bytes of a byte array to an integer
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @return the numerical value of the input bytes
	 */
	public static int bytesToInteger(byte[] bytes, int start){
		return (int)(bytesToLong(bytes, start, 4));
	}
	
	/**
	 * Convert a number of raw bytes from USB into a short. Reads at most
	 * two bytes
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @param maxLength Maximum number of bytes to convert
	 * @return numerical value of the bits
	 */
	public static short bytesToShort(byte[] bytes, int start, int maxLength){
		int maxBytes = Math.min(maxLength, 2); // Never read more than 2 bytes
		// {0xFF, 0xFF} gives -1, but a single byte 0xFF gives 255 because only one byte is read.
		return (short)((int)(bytesToLong(bytes, start, maxBytes)));
	}
	
	/**
	 * Convenience method to convert up to 2 bytes of a byte array to a short
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @return the numerical value of the input bytes
	 */
	public static short bytesToShort(byte[] bytes, int start){
		return (short)((int)(bytesToLong(bytes, start, 2)));
	}
	
	/**
	 * Converts 4 bytes from the array of bytes into a float.
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @return the float whose bit pattern the bytes hold
	 */
	public static float bytesToFloat(byte[] bytes, int start){
		// Unlike the integer conversions, a short tail is rejected here. A negative start passes
		// this check, but bytesToLong then throws.
		if (null == bytes || (bytes.length - start) < 4){
			throw new IllegalArgumentException("Not enough bytes available to convert to float");
		}
		int intval = (int)(bytesToLong(bytes, start, 4));
		// The bits are reinterpreted in little-endian order, so {0, 0, 0x80, 0x3F} gives 1.0f.
		return Float.intBitsToFloat(intval);		
	}
	
	/**
	 * Converts 8 bytes from the array of bytes into a double.
	 * 
	 * @param bytes the array of bytes to convert
	 * @param start the offset into the input byte array
	 * @return the double whose bit pattern the bytes hold
	 */
	public static double bytesToDouble(byte[] bytes, int start){
		if (null == bytes || (bytes.length - start) < 8){
			throw new IllegalArgumentException("Not enough bytes available to convert to double");
		}
		// The same holds for double: {0, 0, 0, 0, 0, 0, 0xF0, 0x3F} gives 1.0.
		long longval = bytesToLong(bytes, start, 8);
		return Double.longBitsToDouble(longval);
	}
	
	
	private static String __extern__ =
		"__extern__\n" +
		"<init>,()V\n" +
		"bytesToLong,([BII)J\n" +
		"bytesToLong,([BI)J\n" +
		"bytesToInteger,([BII)I\n" +
		"bytesToInteger,([BI)I\n" +
		"bytesToShort,([BII)S\n" +
		"bytesToShort,([BI)S\n" +
		"bytesToFloat,([BI)F\n" +
		"bytesToDouble,([BI)D\n";
}
