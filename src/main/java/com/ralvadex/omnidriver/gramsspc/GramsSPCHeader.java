package com.ralvadex.omnidriver.gramsspc;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Main header of a file in the Grams SPC file format.
 */

public class GramsSPCHeader {

	/**
	 * Fields are declared in the order getByteStream writes them, and their widths add up to
	 * SPCHDR_LENGTH: 4 single bytes, 24 for points/first/last/subfiles, 4 type bytes, then the
	 * rest, ending with 187 reserved bytes at 512.
	 */
	private byte	ftflags;
	private byte fversn;
	private byte fexper;
	private byte fexp;
	private byte[] fnpts;
	private byte[] ffirst;
	private byte[] flast;
	private byte[] fnsub;
	private byte fxtype;
	private byte fytype;
	private byte fztype;
	private byte fpost;
	private byte[] fdate;
	private byte[] fres;
	private byte[] fsource;
	private byte[] fpeakpt;
	private byte[] fspare;
	private byte[] fcmnt;
	private byte[] fcatxt;
	private byte[] flogoff;
	private byte[] fmods;
	private byte fprocs;
	private byte flevel;
	private byte[] fsampin;
	private byte[] ffactor;
	private byte[] fmethod;
	private byte[] fzinc;
	private byte[] fwplanes;
	private byte[] fwinc;
	private byte fwtype;
	private byte[] freserv;

	/**
	 * Must equal the sum of all field widths set in the constructor. If a width changes without
	 * this, getByteStream overruns the array or leaves a gap.
	 */
	private static final int SPCHDR_LENGTH = 512;

	/*
	 * Constructor: set the version of the file
	 * that we are going to create.  Init the other
	 * fields to zero-filled buffers.
	 *
	 * @param version Version of the file that we are writing.
	 */
	public GramsSPCHeader(byte version)
	{
		// The version has no setter. Every multi-byte field is encoded with this value, so it has
		// to be fixed before any setter runs.
		fversn	= version;
		// The exponent byte starts at 0x80, unlike every other field, which starts at zero.
		fexp = (byte)0x80;
		// These sizes fix each field's width in the stream. Changing one shifts every later field
		// in the 512-byte header.
		fnpts = new byte[4];
		ffirst = new byte[8];
		flast = new byte[8];
		fnsub = new byte[4];
		fdate = new byte[4];
		fres = new byte[9];
		fsource = new byte[9];
		fpeakpt = new byte[2];
		fspare = new byte[32];
		fcmnt = new byte[130];
		fcatxt = new byte[30];
		flogoff = new byte[4];
		fmods = new byte[4];
		fsampin = new byte[2];
		ffactor = new byte[4];
		fmethod = new byte[48];
		fzinc = new byte[4];
		fwplanes = new byte[4];
		fwinc = new byte[4];
		freserv = new byte[187];
	}

	/**
	 * Reads a header back from the bytes that getByteStream writes, in the same field order.
	 * @param input Byte stream of the data.
	 */
	public GramsSPCHeader(byte input[])
	{
		this(input[1]);
		ftflags = input[0];
		fexper = input[2];
		fexp = input[3];
		int offset = 4;
		for (byte[] field : new byte[][] { fnpts, ffirst, flast, fnsub })
			offset = takeFromStream(input, offset, field);
		fxtype = input[offset++];
		fytype = input[offset++];
		fztype = input[offset++];
		fpost = input[offset++];
		for (byte[] field : new byte[][] { fdate, fres, fsource, fpeakpt, fspare, fcmnt, fcatxt, flogoff, fmods })
			offset = takeFromStream(input, offset, field);
		fprocs = input[offset++];
		flevel = input[offset++];
		for (byte[] field : new byte[][] { fsampin, ffactor, fmethod, fzinc, fwplanes, fwinc })
			offset = takeFromStream(input, offset, field);
		fwtype = input[offset++];
		takeFromStream(input, offset, freserv);
	}

	/**
	 * Copies the next field.length bytes of input into field.
	 * @return the offset just past the copied bytes
	 */
	private static int takeFromStream(byte[] input, int offset, byte[] field)
	{
		System.arraycopy(input, offset, field, 0, field.length);
		return offset + field.length;
	}

	/**
	 * Get the value of ftflags.
	 * @return value of ftflags.
	 */
	public byte getFlags() {
		return ftflags;
	}

	/**
	 * Set the value of ftflags.
	 * @param flags Value to assign to ftflags.
	 */
	public void setFlags(byte flags) {
		ftflags = flags;
	}

	/**
	 * Get the value of fversn.
	 * @return value of fversn.
	 */
	public byte getVersion() {
		return fversn;
	}


	/**
	 * Get the value of fexper.
	 * @return Value of fexper.
	 */
	public byte getExperiment() {
		return fexper;
	}

	/**
	 * Set the value of fexper.
	 * @param experiment Value to assign to fexper.
	 */
	public void setExperiment(byte experiment) {
		fexper = experiment;
	}

	/**
	 * Get the value of fexp.
	 * @return Value of fexp.
	 */
	public byte getExponent() {
		return fexp;
	}

	/**
	 * Set the value of fexp.
	 * @param exponent Value to assign to fexp.
	 */
	public void setExponent(byte exponent) {
		fexp = exponent;
	}

	/**
	 * Get the value of fnpts.
	 * @return Value of fnpts.
	 */
	public int getNumberOfPoints() {
		// The bytes are decoded with the current version byte. Reading with a different version
		// than the one used for writing gives a different value.
		return GramsSPCUtils.decodeInteger32(fnpts, getVersion());
	}

	/**
	 * Set the value of fnpts.
	 * @param number Value to assign to fnpts.
	 */
	public void setNumberOfPoints(int number) {
		// Replaces the array with the encoder's result. It must stay 4 bytes long or every later
		// offset in getByteStream moves.
		fnpts = GramsSPCUtils.encodeInteger32(number,getVersion());
	}

	/**
	 * Get the value of ffirst.
	 * @return Value of ffirst.
	 */
	public double getFirstPointX() {
		return GramsSPCUtils.decodeDouble64(ffirst,getVersion());
	}

	/**
	 * Set the value of ffirst.
	 * @param first Value to assign to ffirst.
	 */
	public void setFirstPointX(double first) {
		ffirst = GramsSPCUtils.encodeDouble64(first,getVersion());
	}

	/**
	 * Get the value of flast.
	 * @return Value of flast.
	 */
	public double getLastPointX() {
		return GramsSPCUtils.decodeDouble64(flast,getVersion());
	}

	/**
	 * Set the value of flast.
	 * @param last Value to assign to flast.
	 */
	public void setLastPointX(double last) {
		flast = GramsSPCUtils.encodeDouble64(last,getVersion());
	}

	/**
	 * Get the value of fnsub.
	 * @return Value of fnsub.
	 */
	public int getNumberOfSubfiles() {
		return GramsSPCUtils.decodeInteger32(fnsub,getVersion());
	}

	/**
	 * Set the value of fnsub.
	 * @param number Value to assign to fnsub.
	 */
	public void setNumberOfSubfiles(int number) {
		fnsub = GramsSPCUtils.encodeInteger32(number,getVersion());
	}

	/**
	 * Get the value of fxtype.
	 * @return Value of fxtype.
	 */
	public byte getXType() {
		return fxtype;
	}

	/**
	 * Set the value of fxtype.
	 * @param type Value to assign to fxtype.
	 */
	public void setXType(byte type) {
		fxtype = type;
	}

	/**
	 * Get the value of fytype.
	 * @return Value of fytype.
	 */
	public byte getYType() {
		return fytype;
	}

	/**
	 * Set the value of fytype.
	 * @param type Value to assign to fytype.
	 */
	public void setYType(byte type) {
		fytype = type;
	}

	/**
	 * Get the value of fztype.
	 * @return Value of fztype.
	 */
	public byte getZType() {
		return fztype;
	}

	/**
	 * Set the value of fztype.
	 * @param type Value to assign to fztype.
	 */
	public void setZType(byte type) {
		fztype = type;
	}

	/**
	 * Get the value of fpost.
	 * @return Value of fpost.
	 */
	public byte getPostingDisposition() {
		return fpost;
	}

	/**
	 * Set the value of fpost.
	 * @param pd Value to assign to fpost.
	 */
	public void setPostingDisposition(byte pd) {
		fpost = pd;
	}

	/**
	 * Get the value of fdate.
	 * @return Value of fdate.
	 */
	public Date getDate() {
		// Packed layout: year in bits 20-31, month 16-19, day 11-15, hour 6-10, minute 0-5. For
		// example, hour 13 and minute 45 give (13 << 6) | 45 = 877.
		int inputDate = GramsSPCUtils.decodeInteger32(fdate,getVersion());
		int year = (inputDate & 0xfff00000) >> 20;
		int month = (inputDate & 0x000f0000) >> 16;
		int day = (inputDate & 0x0000f800) >> 11;
		int hour = (inputDate & 0x000007c0) >> 6;
		int minute = (inputDate & 0x0000003f);
		// The calendar uses the default time zone, so the packed fields are read and written as
		// local time.
		Calendar c = new GregorianCalendar();
		// clear() zeroes seconds and milliseconds, so the result is exact to the minute. Calendar
		// months are 0-based, hence month-1.
		c.clear();
		c.set(year,month-1,day,hour,minute);
		return c.getTime();
	}

	/**
	 * Set the value of fdate.
	 * @param date Value to assign to fdate.
	 */
	public void setDate(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// stored months are 1-based
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Each part is masked to its bit width before it is shifted. An out-of-range part is
		// truncated instead of spilling into its neighbour; year keeps only its low 12 bits
		// (0-4095).
		int fromdate = minute & 0x3f;
		fromdate |= (hour & 0x1f) << 6;
		fromdate |= (day & 0x1f) << 11;
		fromdate |= (month & 0x0f) << 16;
		fromdate |= (year & 0x0fff) << 20;

		fdate = GramsSPCUtils.encodeInteger32(fromdate,getVersion());
	}

	/**
	 * Get the value of fres.
	 * @return Value of fres.
	 */
	public String getResolutionDescription() {
		return GramsSPCUtils.decodeString(fres);
	}

	/**
	 * Set the value of fres.
	 * @param description of the resolution.
	 */
	public void setResolutionDescription(String description) {
		// The fixed length 9 matches the width of fres, keeping the header layout intact.
		fres = GramsSPCUtils.encodeString(description,9);
	}

	/**
	 * Get the value of fsource.
	 * @return Value of fsource.
	 */
	public String getSourceDescription() {
		return GramsSPCUtils.decodeString(fsource);
	}

	/**
	 * Set the value of fsource.
	 * @param desc Value to assign to fsource.
	 */
	public void setSourceDescription(String desc) {
		// The fixed length 9 matches the width of fsource.
		fsource = GramsSPCUtils.encodeString(desc,9);
	}

	/**
	 * Get the value of fpeakpt.
	 * @return Value of fpeakpt.
	 */
	public short getPeakPoint() {
		return GramsSPCUtils.decodeInteger16(fpeakpt,getVersion());
	}

	/**
	 * Set the value of fpeakpt.
	 * @param point Value to assign to fpeakpt.
	 */
	public void setPeakPoint(short point) {
		fpeakpt = GramsSPCUtils.encodeInteger16(point,getVersion());
	}


	/**
	 * Get the value of fcmnt.
	 * @return Value of fcmnt.
	 */
	public String getComment() {
		return GramsSPCUtils.decodeString(fcmnt);
	}

	/**
	 * Set the value of fcmnt.
	 * @param comment Value to assign to fcmnt.
	 */
	public void setComment(String comment) {
		// The fixed length 130 matches the width of fcmnt.
		fcmnt = GramsSPCUtils.encodeString(comment,130);
	}

	/**
	 * Get the value of fcatxt.
	 * @return Value of fcatxt.
	 */
	public String getAxisLabelStrings() {
		return GramsSPCUtils.decodeString(fcatxt);
	}

	/**
	 * Set the value of fcatxt.
	 * @param labels Value to assign to fcatxt.
	 */
	public void setAxisLabelStrings(String labels) {
		// The fixed length 30 matches the width of fcatxt.
		fcatxt = GramsSPCUtils.encodeString(labels,30);
	}

	/**
	 * Get the value of flogoff.
	 * @return Value of flogoff.
	 */
	public int getLogOffset() {
		return GramsSPCUtils.decodeInteger32(flogoff, getVersion());
	}

	/**
	 * Set the value of flogoff.
	 * @param offset Value to assign to flogoff.
	 */
	public void setLogOffset(int offset) {
		flogoff = GramsSPCUtils.encodeInteger32(offset,getVersion());
	}

	/**
	 * Get the value of fmods.
	 * @return Value of fmods.
	 */
	public int getModificationFlags() {
		return GramsSPCUtils.decodeInteger32(fmods, getVersion());
	}

	/**
	 * Set the value of fmods.
	 * @param flags Value to assign to fmods.
	 */
	public void setModificationFlags(int flags) {
		fmods = GramsSPCUtils.encodeInteger32(flags,getVersion());
	}

	/**
	 * Get the value of fzinc.
	 * @return Value of fzinc.
	 */
	public float getZSubfileIncrement() {
		return GramsSPCUtils.decodeFloat32(fzinc, getVersion());
	}

	/**
	 * Set the value of fzinc.
	 * @param inc Value to assign to fzinc.
	 */
	public void setZSubfileIncrement(float inc) {
		fzinc = GramsSPCUtils.encodeFloat32(inc,getVersion());
	}

	/**
	 * Get the value of fwplanes.
	 * @return Value of fwplanes.
	 */
	public int getNumberOfWPlanes() {
		return GramsSPCUtils.decodeInteger32(fwplanes, getVersion());
	}

	/**
	 * Set the value of fwplanes.
	 * @param planes Value to assign to fwplanes.
	 */
	public void setNumberOfWPlanes(int planes) {
		fwplanes = GramsSPCUtils.encodeInteger32(planes,getVersion());
	}

	/**
	 * Get the value of fwinc.
	 * @return Value of fwinc.
	 */
	public float getWPlaneIncrement() {
		return GramsSPCUtils.decodeFloat32(fwinc, getVersion());
	}

	/**
	 * Set the value of fwinc.
	 * @param inc Value to assign to fwinc.
	 */
	public void setWPlaneIncrement(float inc) {
		fwinc = GramsSPCUtils.encodeFloat32(inc,getVersion());
	}


	/**
	 * Get the value of fwtype.
	 * @return Value of fwtype.
	 */
	public byte getWType() {
		return fwtype;
	}

	/**
	 * Set the value of fwtype.
	 * @param type Value to assign to fwtype.
	 */
	public void setWType(byte type) {
		fwtype = type;
	}

	/**
	 * Return the length of the Grams SPC file header.
	 * @return Length in bytes.
	 */
	public int getLength()
	{
		return SPCHDR_LENGTH;
	}

	/**
	 * Return a byte stream representing this header.
	 * @return Byte stream.
	 */
	public byte[] getByteStream()
	{
		// The write order below is the on-disk field order. After the last field, offset equals
		// SPCHDR_LENGTH.
		byte bs[] = new byte[SPCHDR_LENGTH];
		int offset = 0;

		bs[offset] = ftflags;
		offset = offset + 1;
		bs[offset] = fversn;
		offset = offset + 1;
		bs[offset] = fexper;
		offset = offset + 1;
		bs[offset] = fexp;
		offset = offset + 1;

		// addToStream returns the offset just past the bytes it copied, so each call continues
		// where the previous one ended.
		offset = GramsSPCUtils.addToStream(fnpts,bs,offset);
		offset = GramsSPCUtils.addToStream(ffirst,bs,offset);
		offset = GramsSPCUtils.addToStream(flast,bs,offset);
		offset = GramsSPCUtils.addToStream(fnsub,bs,offset);

		bs[offset] = fxtype;
		offset++;
		bs[offset] = fytype;
		offset++;
		bs[offset] = fztype;
		offset++;
		bs[offset] = fpost;
		offset++;
		offset = GramsSPCUtils.addToStream(fdate,bs,offset);
		offset = GramsSPCUtils.addToStream(fres,bs,offset);
		offset = GramsSPCUtils.addToStream(fsource,bs,offset);
		offset = GramsSPCUtils.addToStream(fpeakpt,bs,offset);
		offset = GramsSPCUtils.addToStream(fspare,bs,offset);
		offset = GramsSPCUtils.addToStream(fcmnt,bs,offset);
		offset = GramsSPCUtils.addToStream(fcatxt,bs,offset);
		offset = GramsSPCUtils.addToStream(flogoff,bs,offset);
		offset = GramsSPCUtils.addToStream(fmods,bs,offset);
		// fprocs, flevel, fsampin, ffactor, fmethod, fspare and freserv have no setters, so they
		// are always written as their initial zeros.
		bs[offset] = fprocs;
		offset++;
		bs[offset] = flevel;
		offset++;
		offset = GramsSPCUtils.addToStream(fsampin,bs,offset);
		offset = GramsSPCUtils.addToStream(ffactor,bs,offset);
		offset = GramsSPCUtils.addToStream(fmethod,bs,offset);
		offset = GramsSPCUtils.addToStream(fzinc,bs,offset);
		offset = GramsSPCUtils.addToStream(fwplanes,bs,offset);
		offset = GramsSPCUtils.addToStream(fwinc,bs,offset);
		bs[offset] = fwtype;
		offset++;
		offset = GramsSPCUtils.addToStream(freserv,bs,offset);

		return bs;
	}

   /**
    * Lists the constructors and public methods with their JVM type descriptors. It must be edited
    * whenever a signature here changes.
    */
   private static String __extern__= "__extern__\n"+
										"<init>,(B)V\n" +
										"<init>,([B)V\n" +
										"getFlags,()B\n" +
										"setFlags,(B)V\n" +
										"getVersion,()B\n" +
										"getExperiment,()B\n" +
										"setExperiment,(B)V\n" +
										"getExponent,()B\n" +
										"setExponent,(B)V\n" +
										"getNumberOfPoints,()I\n" +
										"setNumberOfPoints,(I)V\n" +
										"getFirstPointX,()D\n" +
										"setFirstPointX,(D)V\n" +
										"getLastPointX,()D\n" +
										"setLastPointX,(D)V\n" +
										"getNumberOfSubfiles,()I\n" +
										"setNumberOfSubfiles,(I)V\n" +
										"getXType,()B\n" +
										"setXType,(B)V\n" +
										"getYType,()B\n" +
										"setYType,(B)V\n" +
										"getZType,()B\n" +
										"setZType,(B)V\n" +
										"getPostingDisposition,()B\n" +
										"setPostingDisposition,(B)V\n" +
										"getDate,()Ljava/util/Date;\n" +
										"setDate,(Ljava/util/Date;)V\n" +
										"getResolutionDescription,()Ljava/lang/String;\n" +
										"setResolutionDescription,(Ljava/lang/String;)V\n" +
										"getSourceDescription,()Ljava/lang/String;\n" +
										"setSourceDescription,(Ljava/lang/String;)V\n" +
										"getPeakPoint,()S\n" +
										"setPeakPoint,(S)V\n" +
										"getComment,()Ljava/lang/String;\n" +
										"setComment,(Ljava/lang/String;)V\n" +
										"getAxisLabelStrings,()Ljava/lang/String;\n" +
										"setAxisLabelStrings,(Ljava/lang/String;)V\n" +
										"getLogOffset,()I\n" +
										"setLogOffset,(I)V\n" +
										"getModificationFlags,()I\n" +
										"setModificationFlags,(I)V\n" +
										"getZSubfileIncrement,()F\n" +
										"setZSubfileIncrement,(F)V\n" +
										"getNumberOfWPlanes,()I\n" +
										"setNumberOfWPlanes,(I)V\n" +
										"getWPlaneIncrement,()F\n" +
										"setWPlaneIncrement,(F)V\n" +
										"getWType,()B\n" +
										"setWType,(B)V\n" +
										"getLength,()I\n" +
										"getByteStream,()[B\n" ;
}
