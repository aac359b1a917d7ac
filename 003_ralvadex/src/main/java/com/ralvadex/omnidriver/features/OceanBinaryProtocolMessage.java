package com.ralvadex.omnidriver.features;

import com.ralvadex.utilities.ByteRoutines;

/** Define the Ocean Binary Protocol as a set of classes and methods.
  *
  * ASCII diagram issues, remove dashes to view correctly:
  *
  * -----------------------Offset Description---Size
  * --------------------- 0=PROTOCOL HEADER-----2
  * --------------------- 2=VERSION-------------2
  * --------------------- 4=FLAGS---------------2
  * --------------------- 6=ERRNO---------------2
  * --------------------- 8=MSG TYPE------------4
  * -------------------- 12=MSG REGARDING-------4
  * -------------------- 16=(reserved)----------6
  * -------------------- 22=CHECKSUM TYPE-------1
  * -------------------- 23=IMMEDIATE LENGTH----1
  * -------------------- 24=IMMEDIATE DATA------16
  * -------------------- 40=BYTES REMAINING-----4
  * -------------------- 44=PAYLOAD START-------variable
  * ----------2nd-------from end CHECKSUM-------16
  * ----------first-----from end MSG FOOTER-----4
  *
  */
public class OceanBinaryProtocolMessage
{

  /** These are the byte values in the message header which are always the same for a version 1 message.
    */
  protected static final byte header[] = {(byte)0xc1, (byte)0xc0};

  /** The protocol version.  This is always one for a version 1 message.
    */
  protected short protocolVersion;

  /** Bitfield denoting the behavior requested to the endpoint.
    *
    * Bit 0: This is a response to a previous message (request/response datagram communication).
    * Bit 1: This is an acknowledge, meaning the receiving endpoint successfully received the message and opened a channel for future communication.  It does not allow data to flow yet--see bit 2.
    * Bit 2: This is an acknowledge request, meaning the sending endpoint wants the receiving endpoint to open a data channel for future data streaming.
    * Bit 3: This is a NACK.  It means the message received was invalid.
    */
  protected short flags;

  /** While most OBP feature calls return a boolean, meaning zero for success or positive one for error,
    * the protocol actually allows for a range of possible error types/origins.  If the "error" flag (Bit 4)
    * of the 'flags' above are set, this field must denote the integer error number of the specific error.
    */
  protected short errorNumber;

  /** The message type.  See the MessageTypes table below.
    */
  protected int messageType;

  /** The identity of the message which this message is in response to.
    */
  protected int regarding;

  /** Identifies the checksum algorithm (if any) used on the data in this message.<BR><BR>
    *
    * This would be useful if a message were to be bridged to a non-usb interface,
    * such as TCP/IP.  While this is possible in the USB version of OBP, it is not a likely scenario.
    * This checksum is not needed to ensure correct data transit on USB.
    */
  protected byte checksumType;

  /** While most of the data carried by this message is "payload" data,
    * the protocol allows for short data messages to be encoded in the header (called immediate data).
    * This field denotes how many bytes of immediate data are encoded in this message.
    * The maximum size allowable is 16 bytes.
    */
  protected byte immediateDataLength;

  /** This is the immediate data field, holding up to 16 bytes of data encoded in the header.
    */
  protected byte[] immediateData;

  /** The remaining number of bytes in this message.
    */
  protected int bytesRemaining;

  /** The 'body' data in this message.  Obviously, this
    * field shares a relationship with 'bytesRemaining'.<BR><BR>
    *
    * Note: 'bytesRemaining' should always be equal to: 16 + 'payload' + 4 (footer size).
    */
  protected byte[] payload = null;

  /** The 16 byte checksum field.
    */
  protected byte[] checksum = new byte[16];

  /** These are the byte values in the message footer which are always the same for a version 1 message.
    */
  protected static final byte footer[] =  {(byte)0xc5, (byte)0xc4, (byte)0xc3, (byte)0xc2};

  /** Constructor with no parameters.  Sets payload and immediate data to null.
    */
  public OceanBinaryProtocolMessage()
  {
    // The constructor runs setPayload(null) before setImmediateData(null). Together they leave
    // bytesRemaining at 20 (16 checksum + 4 footer bytes), immediateDataLength at 0 and both
    // arrays null. setPayload(null) does not clear immediate data, so the second call is what
    // zeroes the length.
    this.setPayload(null);
    this.setImmediateData(null);
  }

  /** The message type codes.
    */
  public static class MessageTypes
  {
    /**
     * toByteStream writes each code to offsets 8 to 11 as four little-endian bytes, and the
     * parsers read it back from there unchanged.
     */
    public static final int OBP_RESET                              = 0x00000000;
    public static final int OBP_GET_FW_VERSION                     = 0x00000090;
    public static final int OBP_GET_SERIAL_NUMBER                  = 0x00000100;
    public static final int OBP_SET_SERIAL_NUMBER                  = 0x00000110;

    public static final int OBP_ABORT_ACQUISITION = 0x100000;
    public static final int OBP_GET_MAXIMUM_BUFFER_SIZE = 0x100820;
    public static final int OBP_GET_CURRENT_BUFFER_SIZE = 0x100822;
    public static final int OBP_CLEAR_BUFFER = 0x100830;
    public static final int OBP_SET_CURRENT_BUFFER_SIZE = 0x100832;
    public static final int OBP_GET_NUMBER_OF_BUFFERED_SPECTRA = 0x100900;
    public static final int OBP_START_ACQUISITION = 0x100902;
    public static final int OBP_GET_BUFFERED_32BIT_SPEC_AND_META = 0x100928;
    public static final int OBP_GET_SPECTRUM_NOW = 0x101000;
    public static final int OBP_GET_RAW_SPECTRUM_NOW = 0x101100;
    public static final int OBP_SET_ITIME_USEC = 0x110010;
    public static final int OBP_SET_TRIG_MODE = 0x110110;
    public static final int OBP_SPECTROMETER_SIMULATE_TRIGGER = 0x110120;
    public static final int OBP_GET_BINNING_FACTOR = 0x110280;
    public static final int OBP_GET_MAX_BINNING_FACTOR = 0x110281;
    public static final int OBP_GET_DEFAULT_BINNING = 0x110285;
    public static final int OBP_SET_BINNING_FACTOR = 0x110290;
    public static final int OBP_SET_DEFAULT_BINNING = 0x110295;
    public static final int OBP_SET_LAMP_ENABLE = 0x110410;
    public static final int OBP_SET_TRIG_DELAY_USEC = 0x110510;
    public static final int OBP_GET_SHUTTER_USABLE = 0x110601;
    public static final int OBP_SET_SHUTTER = 0x110610;
    public static final int OBP_SET_SHUTTER_USABLE = 0x110611;
    public static final int OBP_GET_WL_COEFF = 0x180101;
    public static final int OBP_SET_WL_COEFF = 0x180111;
    public static final int OBP_GET_NL_COEFF = 0x181101;
    public static final int OBP_SET_NL_COEFF = 0x181111;
    public static final int OBP_GET_IRRAD_CAL_ALL = 0x182001;
    public static final int OBP_GET_IRRAD_CAL_COLL_AREA = 0x182003;
    public static final int OBP_SET_IRRAD_CAL_ALL = 0x182011;
    public static final int OBP_SET_IRRAD_CAL_COLL_AREA = 0x182013;
    public static final int OBP_GET_STRAY_COEFF = 0x183101;
    public static final int OBP_SET_STRAY_COEFF = 0x183111;
    public static final int OBP_GET_HOT_PIXEL_INDICES = 0x186000;
    public static final int OBP_SET_HOT_PIXEL_INDICES = 0x186010;
    public static final int OBP_GET_BENCH_ID = 0x1B0000;
    public static final int OBP_SET_BENCH_ID = 0x1B0010;
    public static final int OBP_GET_BENCH_SERIAL_NUMBER = 0x1B0100;
    public static final int OBP_SET_BENCH_SERIAL_NUMBER = 0x1B0110;
    public static final int OBP_GET_SLIT_WIDTH_MICRONS = 0x1B0200;
    public static final int OBP_SET_SLIT_WIDTH_MICRONS = 0x1B0210;
    public static final int OBP_GET_FIBER_DIAMETER_MICRONS = 0x1B0300;
    public static final int OBP_SET_FIBER_DIAMETER_MICRONS = 0x1B0310;
    public static final int OBP_GET_GRATING = 0x1B0400;
    public static final int OBP_SET_GRATING = 0x1B0410;
    public static final int OBP_GET_FILTER = 0x1B0500;
    public static final int OBP_SET_FILTER = 0x1B0510;
    public static final int OBP_GET_COATING = 0x1B0600;
    public static final int OBP_SET_COATING = 0x1B0610;
    public static final int OBP_GET_DETECTOR_SERIAL_NUMBER = 0x1B0700;
    public static final int OBP_SET_DETECTOR_SERIAL_NUMBER = 0x1B0710;
    public static final int OBP_GET_GPIO_OUTPUT_ENABLE = 0x200100;
    public static final int OBP_SET_GPIO_OUTPUT_ENABLE = 0x200110;
    public static final int OBP_GET_GPIO_VALUE = 0x200300;
    public static final int OBP_SET_GPIO_VALUE = 0x200310;
    public static final int OBP_SET_SINGLE_STROBE_DELAY = 0x300010;
    public static final int OBP_SET_SINGLE_STROBE_WIDTH = 0x300011;
    public static final int OBP_SET_SINGLE_STROBE_ENABLE = 0x300012;
    public static final int OBP_SET_CONT_STROBE_PERIOD = 0x310010;
    public static final int OBP_SET_CONT_STROBE_ENABLE = 0x310011;
    public static final int OBP_GET_TEMPERATURE = 0x400001;
    public static final int OBP_GET_TEC_ENABLE = 0x420000;
    public static final int OBP_GET_TEC_SETPOINT = 0x420001;
    public static final int OBP_GET_TEC_TEMPERATURE = 0x420004;
    public static final int OBP_SET_TEC_ENABLE = 0x420010;
    public static final int OBP_SET_TEC_SETPOINT = 0x420011;
    public static final int OBP_SPI_DUPLEX_TRANSFER = 0x500010;
    public static final int OBP_I2C_RECEIVE = 0x600010;
    public static final int OBP_I2C_SEND = 0x600020;
    public static final int OBP_GET_LIGHT_SOURCE_ENABLE = 0x810021;
    public static final int OBP_SET_LIGHT_SOURCE_ENABLE = 0x810031;
    public static final int OBP_GET_LIGHT_SOURCE_INTENSITY = 0x810041;
    public static final int OBP_SET_LIGHT_SOURCE_INTENSITY = 0x810051;
  }

  /** Generate the byte stream for this object.
    * @return A byte array of the object.
    */
  public byte[] toByteStream()
  {
    // 64 is the 44-byte header plus the 16-byte checksum and the 4-byte footer, so a 10-byte
    // payload gives a 74-byte stream. The size comes from the payload length, not from
    // bytesRemaining.
    int nbytes = 64;
    if (null != this.payload) nbytes += this.payload.length;
    byte retval[] = new byte[nbytes];

    int curptr = 0;
    int index = 0;

    // Field order and widths here must match the offsets read in parseHeaderFromByteStream. Every
    // multibyte field goes low byte first.
    for (index=0; index<OceanBinaryProtocolMessage.header.length; index++)
    {
      retval[curptr++] = OceanBinaryProtocolMessage.header[index];
    }

    // Shorts are split low byte first, so a version of 1 is sent as 01 00.
    retval[curptr++] = ByteRoutines.getLowByte(this.protocolVersion);
    retval[curptr++] = ByteRoutines.getHighByte(this.protocolVersion);

    retval[curptr++] = ByteRoutines.getLowByte(this.flags);
    retval[curptr++] = ByteRoutines.getHighByte(this.flags);

    retval[curptr++] = ByteRoutines.getLowByte(this.errorNumber);
    retval[curptr++] = ByteRoutines.getHighByte(this.errorNumber);

    // Ints are sent as the low word then the high word, each low byte first, which gives full
    // little-endian order across the four bytes.
    retval[curptr++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(this.messageType));
    retval[curptr++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(this.messageType));
    retval[curptr++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(this.messageType));
    retval[curptr++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(this.messageType));

    retval[curptr++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(this.regarding));
    retval[curptr++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(this.regarding));
    retval[curptr++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(this.regarding));
    retval[curptr++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(this.regarding));

    // Offsets 16 to 21 are reserved and always sent as zero. The parsers never read them.
    for (int i=0; i<6; i++)
    {
      retval[curptr++] = (byte)0;
    }

    retval[curptr++] = this.checksumType;
    // The length byte is written as stored, independent of how many immediate data bytes follow.
    retval[curptr++] = this.immediateDataLength;

    // j carries over into the padding loop, so the immediate data area is always exactly 16 bytes.
    // At most 16 array bytes are copied and the rest are zero-filled, which keeps bytesRemaining
    // at offset 40.
    int j = 0;
    if (null != this.immediateData)
    {
      for (; ((j < 16) && (j < this.immediateData.length)); j++)
      {
        retval[curptr++] = this.immediateData[j];
      }
    }

    for (; j<16; j++)
    {
      retval[curptr++] = (byte)0;
    }

    // bytesRemaining is written as stored rather than recomputed. setPayload keeps it equal to the
    // payload length plus 20.
    retval[curptr++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(this.bytesRemaining));
    retval[curptr++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(this.bytesRemaining));
    retval[curptr++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(this.bytesRemaining));
    retval[curptr++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(this.bytesRemaining));

    // A null payload writes nothing, so the checksum starts right at offset 44.
    if (null != this.payload)
    {
      for (index=0; index<this.payload.length; index++)
      {
        retval[curptr++] = this.payload[index];
      }
    }

    // The checksum field is always sent as zeros.
    for (index=0; index<16; index++)
    {
      retval[curptr++] = (byte)0;
    }

    // The footer fills the last four bytes, so curptr ends exactly at nbytes.
    for (index=0; index<OceanBinaryProtocolMessage.footer.length; index++)
    {
      retval[curptr++] = OceanBinaryProtocolMessage.footer[index];
    }

    return retval;
  }

  /** Set the header contents of this object given a byte stream which contains a message.
    * The following is a schematic of the protocol header (read from this point down, left to right):
    * <PRE>
    * |   offset   |   length   |   value
    * |      0     |      2     |   C1, C0
    * |      2     |      2     |   protocol version
    * |      4     |      2     |   flags
    * |      6     |      2     |   errno
    * |      8     |      4     |   message typeValue
    * |     12     |      4     |   regarding
    * |     16     |      6     |   pad
    * |     22     |      1     |   checksum type
    * |     23     |      1     |   immediate data length
    * |     24     |     16     |   immediate data
    * |     40     |      4     |   bytes remaining
    * </PRE>
    * @param inbuf Byte array containg the entire contents from a message.
    * @return An OceanBinaryProtocol Message object constructed using the data passed.
    */
  public static OceanBinaryProtocolMessage parseHeaderFromByteStream(byte inbuf[])
  {
    OceanBinaryProtocolMessage retval = new OceanBinaryProtocolMessage();

    // The first 44 header bytes must be present and the first two must match the header constant,
    // otherwise IllegalArgumentException is thrown. A null inbuf throws NullPointerException at
    // the length check.
    if ( (inbuf.length >= 44) &&
         (OceanBinaryProtocolMessage.header[0] == inbuf[0]) &&
         (OceanBinaryProtocolMessage.header[1] == inbuf[1]) )
    {
      int i = 0;

      // Bytes are passed from the highest offset down, the reverse of the order toByteStream
      // writes them, so each field is rebuilt from little-endian bytes.
      retval.protocolVersion = ByteRoutines.makeWord(inbuf[3], inbuf[2]);
      retval.flags = ByteRoutines.makeWord(inbuf[5], inbuf[4]);
      retval.errorNumber = ByteRoutines.makeWord(inbuf[7], inbuf[6]);
      retval.messageType = ByteRoutines.makeDWord(inbuf[11], inbuf[10], inbuf[9], inbuf[8]);
      retval.regarding = ByteRoutines.makeDWord(inbuf[15], inbuf[14], inbuf[13], inbuf[12]);
      retval.checksumType = inbuf[22];
      retval.immediateDataLength = inbuf[23];
      // The length byte is signed, so any value from 0x80 up reads as negative and is rejected
      // along with values over 16. This check must come before the array is sized: a negative size
      // would throw NegativeArraySizeException, and a larger one would read past the 16-byte area.
      if ((retval.immediateDataLength < 0) || (retval.immediateDataLength > 16))
      {
        throw new IllegalArgumentException("Invalid immediate data length (" +
                                           retval.immediateDataLength + ")");
      }
      // Only immediateDataLength bytes are kept and the rest of the 16-byte area is ignored. A
      // length of 0 yields an empty array, not null.
      retval.immediateData = new byte[retval.immediateDataLength];
      for (i=0; i<retval.immediateData.length; i++)
      {
        retval.immediateData[i] = inbuf[24+i];
      }
      retval.bytesRemaining = ByteRoutines.makeDWord(inbuf[43], inbuf[42], inbuf[41], inbuf[40]);

      // bytesRemaining must cover at least the 16-byte checksum and the 4-byte footer, so the
      // payload size derived in parseByteStream is never negative. Whether the buffer really holds
      // that many bytes is checked only in parseByteStream.
      if (retval.bytesRemaining < (retval.checksum.length +
                                   OceanBinaryProtocolMessage.footer.length))
      {
        throw new IllegalArgumentException("Invalid bytes remaining field (" +
                                           retval.bytesRemaining + ")");
      }
    }
    else
    {
      throw new IllegalArgumentException("Could not find message header");
    }

    return retval;
  }

  /**
    * Constructs an OceanBinaryProtocolMessage using the supplied byte array.
    *
    * The net result of the method call is that the object's instance variables
    * are set accordingly.  See the following table for the bit vector
    * which specifies the offset and length of each data.  Note that all
    * data is assumed to be in little-endian order.
    *
    * <PRE>
    * |   offset   |   length   |   value
    * |      0     |      2     |   C1, C0
    * |      2     |      2     |   protocol version
    * |      4     |      2     |   flags
    * |      6     |      2     |   errno
    * |      8     |      4     |   message typeValue
    * |     12     |      4     |   regarding
    * |     16     |      6     |   pad
    * |     22     |      1     |   checksum type
    * |     23     |      1     |   immediate data length
    * |     24     |     16     |   immediate data
    * |     [For specifics on how the above is used, see the MessageTypes object]
    * |     40     |      4     |   bytes remaining
    * |     44     |  variable  |   payload
    * [from the end]
    * |    -20     |     16     |   checksum
    * |     -4     |      4     |   footer
    * </PRE>
    *
    * Note that the header is 44 bytes, the content/payload has a variable size,
    * and the checksum and footer together are always 20 bytes.
    *
    * @param inbuf a byte array containing the data expected to be read in from the USB bus.
    * @return The parsed message as an OceanBinaryProtocolMessage class.
    */
  public static OceanBinaryProtocolMessage parseByteStream(byte inbuf[])
  {
    int i = 0;
    int byteIdx = 44;
    // The header parse throws on a short or unmarked buffer before any payload offset is used.
    OceanBinaryProtocolMessage retval = parseHeaderFromByteStream(inbuf);

    // The buffer may be longer than the message, and extra trailing bytes are ignored. It may not
    // be shorter: bytesRemaining 28, for example, needs at least 72 bytes in all.
    if (retval.bytesRemaining > (inbuf.length - byteIdx))
    {
      throw new IllegalArgumentException("Invalid bytes remaining field (" +
                                         retval.bytesRemaining + ")");
    }

    // The payload size is bytesRemaining minus 20, so 28 gives an 8-byte payload and 20 gives an
    // empty array rather than null. Fields are assigned directly, so the setters' rule that
    // immediate data and payload exclude each other does not apply to parsed messages.
    retval.payload =
      new byte[(retval.bytesRemaining -
                retval.checksum.length -
                OceanBinaryProtocolMessage.footer.length)];
    for (i=0; i<retval.payload.length; i++)
    {
      retval.payload[i] = inbuf[byteIdx++];
    }

    // The checksum bytes are stored but never compared with anything.
    for (i=0; i<retval.checksum.length; i++)
    {
      retval.checksum[i] = inbuf[byteIdx++];
    }

    // Footer bytes are compared one at a time and the first mismatch throws. A wrong
    // bytesRemaining that shifts the footer position is caught here.
    for (i=0; i<OceanBinaryProtocolMessage.footer.length; i++)
    {
      if (OceanBinaryProtocolMessage.footer[i] != inbuf[byteIdx++])
      {
        throw new IllegalArgumentException("Could not find message footer");
      }
    }

    return retval;
  }

  /** The data provided by the message is either the immediate data or the
    * payload, depending on the size of the message.
    * @see #getImmediateData()
    * @see #getPayload()
    * @return The data contained in the message.
    */
  public byte[] getData()
  {
    byte[] returnValue;

    // Immediate data wins whenever it is non-null with a nonzero length, even if a payload is also
    // present. The arrays returned are the fields themselves, not copies, and the method never
    // returns null.
    if ( (null != this.immediateData) && (0 != this.immediateDataLength) )
    {
      returnValue = this.immediateData;
    }
    else
    {
      // The payload is returned only if bytesRemaining exceeds 20, meaning at least one payload
      // byte; otherwise an empty array is returned.
      if ( (null != this.payload) &&
           ((checksum.length + OceanBinaryProtocolMessage.footer.length) < this.bytesRemaining) )
      {
        returnValue = this.payload;
      }
      else
      {
        returnValue = new byte[0];
      }
    }

    return returnValue;
  }

  /** After a message is received, this contains the number of valid bytes
    * still contained in the message.
    * @return The number of bytes of valid data in the message.
    */
  public int getBytesRemaining()
  {
    // For a built message this is 20 with no payload, and the payload length plus 20 once a
    // payload is set.
    return this.bytesRemaining;
  }

  /** While most OceanBinaryProtocolMessage objects do NOT actually contain
    * a checksum -- meaning this value as a value of 0 (no checksum) -- the mechanism
    * does exist if a message needs to be sent using a non-usb transport which is not
    * inherently robust.
    * @return The checksum type for the checksum of this message.
    */
  public byte getChecksumType()
  {
    return this.checksumType;
  }

  /** This is the error number contained in the message and will ONLY
    * be nonzero if the &quot;Error&quot; message flag is set.
    * @return The errno of the message.
    */
  public short getErrno()
  {
    return this.errorNumber;
  }

  /** The flags of the message contains the bit-vector
    * with the information contained in the message.  The flag bits are:<BR><BR>
    *
    * bit 0 (0x01): This is &quot;Response&quot;--a response to a message, the regarding field has the root message id.<BR>
    * bit 1 (0x02): This is &quot;Ack&quot;--means the receiving endpoint received the message and opened a channel for future comm.
    * It does not mean data is flowing yet, or that data WILL be flowing though.  Only the sending endpoint can turn on its receiving side
    * and turn off its sending side.  Obviously the receiving endpoint of a message with ACK set does not send any with ACK set.<BR>
    *
    * bit 2 (0x04): This is &quot;Request Ack&quot;, meaning that an ACK is requested to open a channel for
    * future communication.<BR>
    *
    * bit 3 (0x08): This is &quot;NACK&quot; (negative acknowledgement).  If both bits 1 and 3 are high,
    * this is an &quot;End Ack&quot;, indicating the end of a send/receive sequence with the receiving
    * endpoint no longer sending.  This also indicates that the sending used to receive (but didn't have to be
    * an open channel--could have been waiting for data structure sharing).<BR>
    *
    * bit 4 (0x10): This is &quot;Error&quot;, indicating that the errno field (see getErrno) has meaningful contents.<BR>
    *
    * @return The flags of the message.
    */
  public short getFlags()
  {
    return this.flags;
  }

  /** This is the data encoded in the message header, which is only
    * intended for the most brief of messages.
    * @see #getData()
    * @return The first 16 bytes in the message.
    */
  public byte[] getImmediateData()
  {
    // This may be null, as after construction or after a non-empty payload is set. The stored
    // array is returned and may be longer than 16 bytes, of which only 16 are sent.
    return this.immediateData;
  }

  /** @return The length of the immediate data portion of this message.
    */
  public byte getImmediateDataLength()
  {
    return this.immediateDataLength;
  }

  /** The message type is an int which defines the operation requested to
    * the endpoint.  An example of a message type is OBP_GET_BINNING_FACTOR.
    * All message types can be found in OceanBinaryProtocolMessage.MessageTypes.
    * @see OceanBinaryProtocolMessage.MessageTypes
    * @return The message type field.
    */
  public int getMessageType()
  {
    return this.messageType;
  }

  /** The payload for the message is the non-immediate data contained in the
    * message.  If the message has only a small amount of data, it can be accessed
    * via getImmediateData().
    * @return The non-immediate data in the message.
    */
  public byte[] getPayload()
  {
    // This may be null, for example after parseHeaderFromByteStream alone or after non-null
    // immediate data is set.
    return this.payload;
  }

  /** The protocol version is encoded as a 2-byte value which defines the version
    * Ocean Binary Protocol with which this message complies.
    * @return The protocol version.
    */
  public short getProtocolVersion()
  {
    return this.protocolVersion;
  }

  /** The &quot;regarding&quot; field must be nonzero and denote the message id of
    * another message if the &quot;Response&quot; message flag is set.  If not set, this is
    * encoded as 0x00000000.
    * @return The regarding field in message.
    */
  public int getRegarding()
  {
    return this.regarding;
  }

  /** Set the contained bytes remaining to the passed value.  The protocol
    * defines the correct value for this field once a message is encoded for sending.
    * @param bytesRemaining The value of the new field.
    */
  public void setBytesRemaining(int bytesRemaining)
  {
    // This overrides the value setPayload derives. toByteStream sends it as given while still
    // sizing the stream from the payload.
    this.bytesRemaining = bytesRemaining;
  }

  /** Set the checksum type to the passed value.
    * @param checksumType The new checksum type.
    */
  public void setChecksumType(byte checksumType)
  {
    this.checksumType = checksumType;
  }

  /** Set the error number to the passed value.
    * @param errorNumber The new error number.
    */
  public void setErrorNumber(short errorNumber)
  {
    this.errorNumber = errorNumber;
  }

  /** Set the flags field to the passed value.
    * @param flags The new flags.
    */
  public void setFlags(short flags)
  {
    this.flags = flags;
  }

  /** Set the &quot;Acknowledge Requested&quot; flag in the flags object contained by this object.
    * @see #getFlags()
    * @see #setFlags(short)
    */
  public void setAckRequestedFlag()
  {
    // The compound assignment narrows the int mask back to short. Every flag mask fits in the low
    // byte, so nothing is lost.
    this.flags |= OceanBinaryProtocolMessage.ACK_REQUESTED_FLAG;
  }

  /** Query if the &quot;NACK&quot; flag is set in this message.
    * @see #getFlags()
    * @see #setFlags(short)
    * @return Returns true if the &quot;NACK&quot; flag is set in this message.
    */
  public boolean isNackFlagSet()
  {
    // This is true for an End Ack too, where the ACK bit is also set.
    return ( (this.flags & OceanBinaryProtocolMessage.NACK_FLAG) != 0 );
  }

  /** Query if the &quot;ACK&quot; flag is set in this message.
    * @see #getFlags()
    * @see #setFlags(short)
    * @return Returns true if the &quot;ACK&quot; flag is set in this message.
    */
  public boolean isAckFlagSet()
  {
    return ( (this.flags & OceanBinaryProtocolMessage.ACK_FLAG) != 0 );
  }

  /** Set the immediate data for this message.  Note that setting the immediate
    * data also sets the immediate data length.  Additionally, if the passed
    * value is not null, then the payload is also set to null, given that
    * a message with both immediate data and payload is invalid.
    * @param ID The new value for the immediate data.
    */
  public void setImmediateData(byte ID[])
  {
    // The array is stored as given, even if it is longer than 16 bytes. The length byte is capped
    // at 16, and toByteStream sends only the first 16 bytes.
    this.immediateData = ID;

    if (null != ID)
    {
      if (ID.length <= 16)
      {
        this.immediateDataLength = (byte)ID.length;
      }
      else
      {
        this.immediateDataLength = 16;
      }
      // Any non-null array, even an empty one, clears the payload, which also resets
      // bytesRemaining to 20. This does not recurse, because setPayload(null) never calls back
      // here.
      this.setPayload(null);
    }
    else
    {
      // A null array leaves the payload untouched.
      this.immediateDataLength = 0;
    }
  }

  /** Set the immediate data length to the passed value.
    * @param IDL The new immediate data length.
    */
  public void setImmediateDataLength(byte IDL)
  {
    // This sets only the length byte. The array is not resized, and toByteStream sends this value
    // as given.
    this.immediateDataLength = IDL;
  }

  /** Set the message type to the passed value.
    * @param mt The new message type.
    */
  public void setMessageType(int mt)
  {
    this.messageType = mt;
  }

  /** Set the payload field of the message to the passed value.
    * This also sets the &quot;bytes remaining&quot; field.  Note
    * that if the passed value is not null, the immediate data field is
    * set to null, given that a message cannot be both immediate data and non-immediate data.
    * @param newPayload The byte stream of the new payload of the message.
    */
  public void setPayload(byte newPayload[])
  {
    this.payload = newPayload;

    if (null != newPayload)
    {
      // For example, a 100-byte payload gives bytesRemaining 120.
      this.bytesRemaining = this.payload.length +
                            this.checksum.length +
                            OceanBinaryProtocolMessage.footer.length;
      // Only a non-empty payload clears immediate data. An empty array leaves it in place, and
      // getData then still prefers it.
      if (this.payload.length > 0)
      {
        this.setImmediateData(null);
      }
    }
    else
    {
      // With no payload the message still carries the checksum and footer, which is 20 bytes.
      this.bytesRemaining = this.checksum.length +
                            OceanBinaryProtocolMessage.footer.length;
    }
  }

  /** Set the protocol version to the passed value.
    * @param pv The new protocol version.
    */
  public void setProtocolVersion(short pv)
  {
    this.protocolVersion = pv;
  }

  /** Set the field which the message is &quot;regarding&quot;.
    * @param id The new message ID which this message is regarding.
    */
  public void setRegarding(int id)
  {
    this.regarding = id;
  }

  /** This bit is set in the &quot;Flag&quot; of the header of an OceanBinaryProtocolMessage object
    * message structure if the message is in response to a previous message.
    */
  public static final int RESPONSE_FLAG = 0x1;

  /** An &quot;Ack&quot; means the receiving endpoint received the message and opened a channel
    * for future communication.  It does NOT mean data is flowing yet,
    * nor that data will EVER be flowing from the &quot;acked&quot; endpoint to the &quot;acking&quot;
    * endpoint.
    * The receiving portion of the &quot;acking&quot; endpoint is active, and the sending portion of the
    * &quot;acked&quot; endpoint is active.
    */
  public static final int ACK_FLAG = 0x2;

  /** An &quot;Ack Request&quot; means the receiving endpoint wants the sending endpoint
    * to open a channel for future communication.
    */
  public static final int ACK_REQUESTED_FLAG = 0x4;

  /** The &quot;NACK&quot; flag means the receiving device was
    * unable to interpret the message.  If the &quot;ACK&quot; flag bit is also set, this
    * indicates that the channel is to be closed.  If the &quot;Request ACK&quot; bit
    * is set as well, the connection will not be closed.
    */
  public static final int NACK_FLAG = 0x8;

  /** The &quot;Error&quot; flag denotes that the &quot;Error Number&quot; contains
    * meaningful data.  If the &quot;Error&quot; bit is not set, the field for
    * &quot;Error Number&quot; is set to 0x00000000.
    */
  public static final int EXCEPTION_FLAG = 0x10;

  private static String __extern__ = "__extern__\n<init>,()V\ntoByteStream,()[B\nparseHeaderFromByteStream,(["+
"B)Lcom/ralvadex/omnidriver/features/OceanBinaryProtocolMessage;\nparseByteStream,(["+
"B)Lcom/ralvadex/omnidriver/features/OceanBinaryProtocolMessage;\ngetData,()[B\nget"+
"BytesRemaining,()I\ngetChecksumType,()B\ngetErrno,()S\ngetFlags,()S\ngetImmediateDa"+
"ta,()[B\ngetImmediateDataLength,()B\ngetMessageType,()I\ngetPayload,()[B\ngetProto"+
"colVersion,()S\ngetRegarding,()I\nsetBytesRemaining,(I)V\nsetChecksumType,(B)V\nset"+
"ErrorNumber,(S)V\nsetFlags,(S)V\nsetAckRequestedFlag,()V\nisNackFlagSet,()Z\nisAckF"+
"lagSet,()Z\nsetImmediateData,([B)V\nsetImmediateDataLength,(B)V\nsetMessageType,(I"+
")V\nsetPayload,([B)V\nsetProtocolVersion,(S)V\nsetRegarding,(I)V\n";

}
