/*
 * Models the 32-byte header written before each subfile. Multi-byte values are kept as byte arrays
 * encoded through GramsSPCUtils with the format version given at construction. Each getter decodes
 * and each setter re-encodes with that same version, while the flags and exponent are held
 * directly as single bytes. getByteStream lays the fields out in a fixed order.
 */
package com.ralvadex.omnidriver.gramsspc;

public class GramsSPCSubHeader
{
	private byte	formatVersion;

	private static final int SUBHDR_LENGTH = 32;

	// Defines for subfile flag bits
	public static final byte SUBFILE_CHANGED = 0x01;
	/**
	 * The flag bits sit in separate positions (0x01, 0x08, 0x80), so they can be OR-ed together
	 * into the value passed to setSubFlags.
	 */
	public static final byte PEAK_TABLE_NOT_USED	= 0x08;

	/*
	 * The MODIFIED_BY_ARITHMETIC flag is used to indicate that the subfile was modified by arithmetic.
	 */
	public static final byte MODIFIED_BY_ARITHMETIC	= (byte)0x80;

	private byte	subflgs;
	private byte	subexp;
	private byte[] subindx;
	private byte[] subtime;
	private byte[] subnext;
	private byte[] subnois;
	private byte[] subnpts;
	private byte[] subscan;
	private byte[] subwlevel;
	/**
	 * This field has no setter, so it is always written as four zero bytes.
	 */
	private byte[] subresv;

	public GramsSPCSubHeader(byte version)
	{
		formatVersion = version;

		// The exponent starts as 0x80, which is -128 as a signed byte; every other field starts at
		// zero.
		subexp = (byte)0x80;
		subindx = new byte[2];
		subtime = new byte[4];
		subnext	= new byte[4];
		subnois = new byte[4];
		subnpts = new byte[4];
		subscan	= new byte[4];
		subwlevel = new byte[4];
		subresv	= new byte[4];
	}

	public byte getSubFlags()
	{
		return subflgs;
	}

	public void setSubFlags(byte flags)
	{
		subflgs = flags;
	}

	public byte getSubExponent()
	{
		return subexp;
	}

	public void setSubExponent(byte exp)
	{
		subexp = exp;
	}

	public short getSubIndex()
	{
		return GramsSPCUtils.decodeInteger16(subindx,formatVersion);
	}

	public void setSubIndex(short index)
	{
		// Setters replace the array rather than writing into it, and the stream layout depends on
		// each replacement keeping the 2- or 4-byte size set in the constructor.
		subindx = GramsSPCUtils.encodeInteger16(index,formatVersion);
	}

	public float getSubTime()
	{
		return GramsSPCUtils.decodeFloat32(subtime,formatVersion);
	}

	public void setSubTime(float time)
	{
		subtime = GramsSPCUtils.encodeFloat32(time,formatVersion);
	}

	public float getSubNext()
	{
		return GramsSPCUtils.decodeFloat32(subnext,formatVersion);
	}

	public void setSubNext(float next)
	{
		subnext = GramsSPCUtils.encodeFloat32(next,formatVersion);
	}

	public float getSubNoise()
	{
		return GramsSPCUtils.decodeFloat32(subnois,formatVersion);
	}

	public void setSubNoise(float noise)
	{
		subnois = GramsSPCUtils.encodeFloat32(noise,formatVersion);
	}

	public int getNumberOfPoints()
	{
		return GramsSPCUtils.decodeInteger32(subnpts,formatVersion);
	}

	public void setNumberOfPoints(int points)
	{
		subnpts = GramsSPCUtils.encodeInteger32(points,formatVersion);
	}

	public int getNumberOfScans()
	{
		return GramsSPCUtils.decodeInteger32(subscan,formatVersion);
	}

	public void setNumberOfScans(int scans)
	{
		subscan = GramsSPCUtils.encodeInteger32(scans,formatVersion);
	}

	public float getSubWLevel()
	{
		return GramsSPCUtils.decodeFloat32(subwlevel,formatVersion);
	}

	public void setSubWLevel(float level)
	{
		subwlevel = GramsSPCUtils.encodeFloat32(level,formatVersion);
	}


	public int getLength()
	{
		return SUBHDR_LENGTH;
	}

	public byte[] getByteStream()
	{
		// The offsets run as follows: flags at 0, exponent at 1, index at 2 to 3, then time, next,
		// noise, points, scans, w level and reserve in 4-byte steps from 4 to 31, which fills all
		// 32 bytes.
		byte bs[] = new byte[SUBHDR_LENGTH];
		int offset = 0;

		bs[offset] = subflgs;
		offset++;
		bs[offset] = subexp;
		offset++;
		offset = GramsSPCUtils.addToStream(subindx,bs,offset);
		offset = GramsSPCUtils.addToStream(subtime,bs,offset);
		offset = GramsSPCUtils.addToStream(subnext,bs,offset);
		offset = GramsSPCUtils.addToStream(subnois,bs,offset);
		offset = GramsSPCUtils.addToStream(subnpts,bs,offset);
		offset = GramsSPCUtils.addToStream(subscan,bs,offset);
		offset = GramsSPCUtils.addToStream(subwlevel,bs,offset);
		offset = GramsSPCUtils.addToStream(subresv,bs,offset);

		return bs;
	}

	 /**
	  * Lists the constructor and public methods as pairs of name and JVM descriptor, one pair per
	  * line after a header line.
	  */
	 private static String __extern__= "__extern__\n"+ 								                         
								"<init>,(B)V\n"+ 
									"getSubFlags,()B\n"+ 
									"setSubFlags,(B)V\n"+ 
									"getSubExponent,()B\n"+ 
									"setSubExponent,(B)V\n"+ 
									"getSubIndex,()S\n"+ 
									"setSubIndex,(S)V\n"+ 
									"getSubTime,()F\n"+ 
									"setSubTime,(F)V\n"+ 
									"getSubNext,()F\n"+ 
									"setSubNext,(F)V\n"+ 
									"getSubNoise,()F\n"+ 
									"setSubNoise,(F)V\n"+ 
									"getNumberOfPoints,()I\n"+ 
									"setNumberOfPoints,(I)V\n"+ 
									"getNumberOfScans,()I\n"+ 
									"setNumberOfScans,(I)V\n"+ 
									"getSubWLevel,()F\n"+ 
									"setSubWLevel,(F)V\n"+ 
									"getLength,()I\n"+ 
									"getByteStream,()[B\n"; 
}
