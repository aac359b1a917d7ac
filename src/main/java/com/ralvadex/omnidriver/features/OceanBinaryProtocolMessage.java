/*
 * Represents one binary protocol message as header fields plus either up to 16 bytes of immediate
 * data or a separate payload, and converts it to and from a byte array. toByteStream lays out a
 * 44-byte header, then the payload, a 16-byte zeroed checksum area and a 4-byte footer.
 * parseHeaderFromByteStream decodes and validates those same 44 header bytes, and parseByteStream
 * builds on it to read the payload, checksum and footer. The immediate-data and payload setters
 * keep each other consistent and recompute bytesRemaining, and getData reads back whichever of the
 * two holds the data.
 */
package com.ralvadex.omnidriver.features;

import com.ralvadex.utilities.ByteRoutines;

/**
 * Instances are made in one of two ways. The constructor creates an empty instance that the
 * setters fill before toByteStream, or the static parse methods return a filled instance. The
 * parse methods write the protected fields directly rather than through the setters, so a parsed
 * bytesRemaining is kept as received.
 */
public class OceanBinaryProtocolMessage {
    ////////////////////////////////////////////////////////////////////////////
    // Defines                                                                //
    ////////////////////////////////////////////////////////////////////////////

    protected static final byte[] header = { (byte)0xc1, (byte)0xc0 };

    ////////////////////////////////////////////////////////////////////////////
    // Fields                                                                 //
    ////////////////////////////////////////////////////////////////////////////

    protected short protocolVersion; // 2
    /**
     * Bit set built from the *_FLAG masks below; the is*FlagSet methods each test one bit, and
     * setAckRequestedFlag ORs one bit in.
     */
    protected short flags;           // 2

    /**
     * Read from the header by the parser and returned by getErrno; toByteStream writes it into the
     * two bytes after flags.
     */
    protected short errorNumber;     // 2

    /**
     * Holds one of the MessageTypes codes; codes here reach 0x810051, so they need the full
     * four-byte field.
     */
    protected int messageType;       // 4
    /**
     * Copied through unchanged in both directions; nothing in this class interprets it.
     */
    protected int regarding;         // 4

    /**
     * Carried through as one byte; toByteStream fills the checksum area with zeros whatever this
     * value is.
     */
    protected byte checksumType;     // 1

    /**
     * Counts the meaningful bytes of immediateData, 0 to 16; setImmediateData clamps it to 16, and
     * the parser rejects values outside that range.
     */
    protected byte immediateDataLength;       // 1
    /**
     * Sent in a fixed 16-byte slot; toByteStream zero-pads shorter arrays and copies only the
     * first 16 bytes of longer ones.
     */
    protected byte[] immediateData; // 0 to 16

    // payload.length + checksum.length + footer.length
    protected int bytesRemaining;    // 4

    /**
     * Null means no payload; the setters keep a non-empty payload and non-null immediate data from
     * being set at the same time.
     */
    protected byte[] payload = null;


    /**
     * Always 16 bytes, so its length serves as the checksum size in every length calculation;
     * parseByteStream fills it, but toByteStream does not read it.
     */
    protected byte[] checksum = new byte[16];
    /**
     * Four fixed bytes that end every stream; with the 16 checksum bytes they make up the 20-byte
     * minimum of bytesRemaining.
     */
    protected static final byte[] footer = { (byte)0xc5, (byte)0xc4, (byte)0xc3, (byte)0xc2 };

    ////////////////////////////////////////////////////////////////////////////
    // Flag values                                                            //
    ////////////////////////////////////////////////////////////////////////////

    public static final int RESPONSE_FLAG        = 1 << 0;
    /**
     * Each flag is a distinct single bit, so several can be combined in flags at once.
     */
    public static final int ACK_FLAG             = 1 << 1;
    public static final int ACK_REQUESTED_FLAG   = 1 << 2;
    public static final int NACK_FLAG            = 1 << 3;
    public static final int EXCEPTION_FLAG       = 1 << 4;

    /**
     * Byte count from the start of the stream through the bytesRemaining field: 2 marker + 2 + 2 +
     * 2 + 4 + 4 + 6 reserved + 1 + 1 + 16 immediate + 4 = 44.
     */
    public static final int HEADER_LENGTH_BYTES = 44;
    public static final int OBP_SPECTRUM_FIRST_PACKET_BLOCK_SIZE = 512;

    ////////////////////////////////////////////////////////////////////////////
    // Message types                                                          //
    ////////////////////////////////////////////////////////////////////////////

    public static class MessageTypes
    {
        /**
         * Codes for the messageType field. In many get/set pairs the set code is the get code plus
         * 0x10, e.g. 0x400 and 0x410 for the clock value.
         */
        public static final int OBP_RESET                 = 0x0;

        public static final int OBP_GET_FW_VERSION        = 0x90;
        /**
         * Same value as OBP_GET_FW_VERSION, so both names select one message type, and a received
         * 0x90 cannot be told apart by name.
         */
        public static final int OBP_GET_PROC1_FW_VERSION  = 0x90;
        public static final int OBP_GET_PROC2_FW_VERSION  = 0x91;
        public static final int OBP_GET_PROC3_FW_VERSION  = 0x92;
        public static final int OBP_GET_FPGA_FW_VERSION   = 0x93;

        public static final int OBP_GET_SERIAL_NUMBER      = 0x100;
        public static final int OBP_SET_SERIAL_NUMBER      = 0x110;


        public static final int OBP_GET_CLOCK_VALUE        = 0x400;
        public static final int OBP_SET_CLOCK_VALUE        = 0x410;

        // Ethernet
        public static final int OBP_GET_NET_IFACE_COUNT          = 0x900;
        public static final int OBP_GET_NET_IFACE_TYPE           = 0x901;
        public static final int OBP_GET_NET_IFACE_ENABLED        = 0x902;
        public static final int OBP_TEST_NET_IFACE_SELF          = 0x903;
        public static final int OBP_SAVE_NET_IFACE_CONFIG        = 0x911;
        public static final int OBP_SET_NET_IFACE_ENABLED        = 0x912;
        public static final int OBP_GET_NET_ETHER_GIGABIT_ENABLE = 0x920;
        public static final int OBP_SET_NET_ETHER_GIGABIT_ENABLE = 0x930;
        public static final int OBP_GET_NET_ETHER_MAC_ADDR       = 0x940;
        public static final int OBP_SET_NET_ETHER_MAC_ADDR       = 0x950;

        // WIFI
        public static final int OBP_GET_NET_WIFI_SSID        = 0x960;
        public static final int OBP_GET_NET_WIFI_MODE        = 0x961;
        public static final int OBP_GET_NET_WIFI_SECURITY    = 0x962;
        public static final int OBP_SET_NET_WIFI_SSID        = 0x970;
        public static final int OBP_SET_NET_WIFI_MODE        = 0x971;
        public static final int OBP_SET_NET_WIFI_SECURITY    = 0x972;
        public static final int OBP_SET_NET_WIFI_PASSPHRASE  = 0x973;

        // Network server
        public static final int OBP_GET_NET_SERVER_ENABLE     = 0x980;
        public static final int OBP_GET_NET_SERVER_ADDR_RANGE = 0x981;
        public static final int OBP_SET_NET_SERVER_ENABLE     = 0x990;
        public static final int OBP_SET_NET_SERVER_ADDR_RANGE = 0x991;

        // IPv4
        public static final int OBP_GET_NET_IPV4_DHCP_ENABLED = 0xa00;
        public static final int OBP_GET_NET_IPV4_ADDR_COUNT   = 0xa01;
        public static final int OBP_GET_NET_IPV4_ADDR         = 0xa02;
        public static final int OBP_GET_NET_IPV4_DEFAULT_GW   = 0xa08;
        public static final int OBP_SET_NET_IPV4_DHCP_ENABLED = 0xa10;
        public static final int OBP_DELETE_NET_IPV4_ADDR      = 0xa11;
        public static final int OBP_ADD_NET_IPV4_ADDR         = 0xa12;
        public static final int OBP_SET_NET_IPV4_DEFAULT_GW   = 0xa18;

        // IPV4 multicast address
        public static final int OBP_GET_NET_IPV4_MULTICAST_ENABLE = 0xa80;
        public static final int OBP_GET_NET_IPV4_MULTICAST_ADDR   = 0xa81;
        public static final int OBP_GET_NET_IPV4_MULTICAST_PORT   = 0xa82;
        public static final int OBP_GET_NET_IPV4_MULTICAST_TTL    = 0xa83;
        public static final int OBP_SET_NET_IPV4_MULTICAST_ENABLE = 0xa90;
        public static final int OBP_SET_NET_IPV4_MULTICAST_ADDR   = 0xa91;
        public static final int OBP_SET_NET_IPV4_MULTICAST_PORT   = 0xa92;
        public static final int OBP_SET_NET_IPV4_MULTICAST_TTL    = 0xa93;

        // bluetooth
        public static final int OBP_GET_BLUETOOTH_ENABLE           = 0xF00;
        public static final int OBP_GET_BLUETOOTH_ACCESS_CODE      = 0xF02;
        public static final int OBP_SET_BLUETOOTH_ENABLE           = 0xF10;
        public static final int OBP_SET_BLUETOOTH_NV_PERSIST       = 0xFD0;
        public static final int OBP_SET_BLUETOOTH_PIN              = 0xF11;
        public static final int OBP_SET_BLUETOOTH_ACCESS_CODE      = 0xF12;
        public static final int OBP_DELETE_BLUETOOTH_MAC           = 0xF32;
        public static final int OBP_SET_BLUETOOTH_DISCOVER_MODE    = 0xF33;
        public static final int OBP_GET_BLUETOOTH_MAX_PAIRED       = 0xF20;
        public static final int OBP_GET_BLUETOOTH_PAIRED           = 0xF21;
        public static final int OBP_GET_BLUETOOTH_MAC_PAIRED       = 0xF22;

        public static final int OBP_GET_BLUETOOTH_ADDRESS          = 0xFE0;
        public static final int OBP_GET_BLUETOOTH_DEVICE_NAME      = 0xFE1;
        public static final int OBP_GET_BLUETOOTH_COMM_NUMBER      = 0xFE2;
        public static final int OBP_GET_BLUETOOTH_PORT_NUMBER      = 0xFE3;

        public static final int OBP_ABORT_ACQUISITION = 0x100000;


        // Buffering
        public static final int OBP_GET_BUFFER_ENABLE = 0x100800;
        public static final int OBP_SET_BUFFER_ENABLE = 0x100810;
        public static final int OBP_GET_MAXIMUM_BUFFER_SIZE = 0x100820;
        public static final int OBP_GET_CURRENT_BUFFER_SIZE = 0x100822;
        public static final int OBP_CLEAR_BUFFER = 0x100830;
        public static final int OBP_REMOVE_OLDEST_SPECTRA  = 0x100831;
        public static final int OBP_SET_CURRENT_BUFFER_SIZE = 0x100832;
        public static final int OBP_GET_NUMBER_OF_BUFFERED_SPECTRA = 0x100900;
        public static final int OBP_START_ACQUISITION = 0x100902;
        public static final int OBP_GET_SPECTRUM_AND_META = 0x100980;
        public static final int OBP_GET_BUFFERED_32BIT_SPEC_AND_META = 0x100928;


        public static final int OBP_GET_SPECTRUM_NOW     = 0x101000;
        public static final int OBP_GET_RAW_SPECTRUM_NOW = 0x101100;

        public static final int OBP_GET_MAX_ADC_COUNTS = 0x101010;

        public static final int OBP_GET_ITIME_USEC      = 0x110000;
        public static final int OBP_GET_ITIME_MIN_USEC  = 0x110001;
        public static final int OBP_GET_ITIME_MAX_USEC  = 0x110002;
        public static final int OBP_GET_ITIME_STEP_USEC = 0x110003;
        public static final int OBP_SET_ITIME_USEC      = 0x110010;

        public static final int OBP_GET_TRIG_MODE        = 0x110100;
        public static final int OBP_GET_ALL_TRIGGER_MODES= 0x110101; // returns array of bytes
        public static final int OBP_GET_BACK_TO_BACK     = 0x110102;
        public static final int OBP_SET_TRIG_MODE        = 0x110110;
        public static final int OBP_SET_BACK_TO_BACK     = 0x110112;
        public static final int OBP_SPECTROMETER_SIMULATE_TRIGGER = 0x110120;
        public static final int OBP_GET_NUM_PIXELS       = 0x110220;
        public static final int OBP_GET_ACT_PIXEL_RANGES = 0x110221;
        public static final int OBP_GET_ODC_PIXEL_RANGES = 0x110222;
        public static final int OBP_GET_EOC_PIXEL_RANGES = 0x110223;
        public static final int OBP_GET_BINNING_FACTOR   = 0x110280;
        public static final int OBP_GET_MAX_BINNING_FACTOR   = 0x110281;
        public static final int OBP_GET_DEFAULT_BINNING  = 0x110285;
        public static final int OBP_SET_BINNING_FACTOR   = 0x110290;
        public static final int OBP_SET_DEFAULT_BINNING  = 0x110295;
        public static final int OBP_SET_LAMP_ENABLE      = 0x110410;

        // Advanced trigger and shutter support
        public final static int OBP_GET_TRIG_DELAY_USEC     = 0x110500;
        public final static int OBP_GET_TRIG_DELAY_MIN_USEC = 0x110501;
        public final static int OBP_GET_TRIG_DELAY_MAX_USEC = 0x110502;
        public final static int OBP_GET_TRIG_DELAY_STP_USEC = 0x110503;
        public final static int OBP_SET_TRIG_DELAY_USEC = 0x110510;
        public final static int OBP_GET_SHUTTER_USABLE      = 0x110601;
        public final static int OBP_SET_SHUTTER             = 0x110610;
        public final static int OBP_SET_SHUTTER_USABLE      = 0x110611;

        public static final int OBP_GET_SCANS_AVERAGE = 0x120000;
        public static final int OBP_SET_SCANS_AVERAGE = 0x120010;

        public static final int OBP_GET_WL_COEFF = 0x180101;
        public static final int OBP_SET_WL_COEFF = 0x180111;

        public static final int OBP_GET_NL_COEFF = 0x181101;
        public static final int OBP_SET_NL_COEFF = 0x181111;

        public static final int OBP_GET_IRRAD_CAL_ALL        = 0x182001;
        public static final int OBP_GET_IRRAD_CAL_COLL_AREA  = 0x182003;
        public static final int OBP_SET_IRRAD_CAL_ALL        = 0x182011;
        public static final int OBP_SET_IRRAD_CAL_COLL_AREA  = 0x182013;

        public static final int OBP_GET_STRAY_COEFF = 0x183101;
        public static final int OBP_SET_STRAY_COEFF = 0x183111;

        public final static int OBP_GET_HOT_PIXEL_INDICES = 0x186000;
        public final static int OBP_SET_HOT_PIXEL_INDICES = 0x186010;

        // Advanced sensor support
        public final static int OBP_GET_SATURATE_LEVEL = 0x1010A0;
        public final static int OBP_GET_BASE_OFFSET_LEVEL = 0x1010A1;
        public final static int OBP_SET_SATURATE_LEVEL = 0x1010B0;
        public final static int OBP_SET_BASE_OFFSET_LEVEL = 0x1010B1;

        public final static int OBP_GET_OFFSET_COUNT = 0x1010C0; // returns int (four bytes)
        public final static int OBP_GET_REFERENCE_COUNT = 0x1010C1; // returns int (four bytes)

        public final static int OBP_SET_OFFSET_COUNT = 0x1010D0; // takes int (four bytes)
        public final static int OBP_SET_REFERENCE_COUNT = 0x1010D1; // takes int (four bytes)

        public final static int OBP_GET_OFFSET_CONSTRAINTS = 0x1010C2; // returns two ints (eight bytes)
        public final static int OBP_GET_REFERENCE_CONSTRAINTS = 0x1010C3; // returns two ints (eight bytes)

        // Spectrometer characteristics
        public static final int OBP_GET_BENCH_ID                 = 0x1b0000;
        public static final int OBP_SET_BENCH_ID                 = 0x1b0010;
        public static final int OBP_GET_BENCH_SERIAL_NUMBER      = 0x1b0100;
        public static final int OBP_SET_BENCH_SERIAL_NUMBER      = 0x1b0110;
        public static final int OBP_GET_SLIT_WIDTH_MICRONS       = 0x1b0200;
        public static final int OBP_SET_SLIT_WIDTH_MICRONS       = 0x1b0210;
        public static final int OBP_GET_FIBER_DIAMETER_MICRONS   = 0x1b0300;
        public static final int OBP_SET_FIBER_DIAMETER_MICRONS   = 0x1b0310;
        public static final int OBP_GET_GRATING                  = 0x1b0400;
        public static final int OBP_SET_GRATING                  = 0x1b0410;
        public static final int OBP_GET_FILTER                   = 0x1b0500;
        public static final int OBP_SET_FILTER                   = 0x1b0510;
        public static final int OBP_GET_COATING                  = 0x1b0600;
        public static final int OBP_SET_COATING                  = 0x1b0610;
        public static final int OBP_GET_DETECTOR_SERIAL_NUMBER   = 0x1b0700;
        public static final int OBP_SET_DETECTOR_SERIAL_NUMBER   = 0x1b0710;

        // Input/output support
        public final static int            OBP_GET_GPIO_COUNT=   0x200000;
        public final static int            OBP_GET_GPIO_OUTPUT_ENABLE= 0x200100;
        public final static int            OBP_SET_GPIO_OUTPUT_ENABLE= 0x200110;
        public final static int            OBP_GET_GPIO_VALUE=  0x200300;
        public final static int            OBP_SET_GPIO_VALUE=  0x200310;

        // Extended GPIO support
        public final static int            OBP_GET_EGPIO_COUNT   =0x280000;
        public final static int            OBP_GET_EGPIO_MODES   =0x280001;
        public final static int            OBP_GET_EGPIO_MODE    =0x280002;
        public final static int            OBP_SET_EGPIO_MODE    =0x280012;
        public final static int            OBP_GET_EGPIO_VECTOR  =0x284000;
        public final static int            OBP_GET_EGPIO_VALUE   =0x284001;
        public final static int            OBP_SET_EGPIO_VECTOR  =0x284010;
        public final static int            OBP_SET_EGPIO_VALUE   =0x284011;

        // Single strobe support
        public final static int            OBP_GET_SINGLE_STROBE_DELAY             =0x300000;
        public final static int            OBP_GET_SINGLE_STROBE_WIDTH             =0x300001;
        public final static int            OBP_GET_SINGLE_STROBE_ENABLE    =0x300002;
        public final static int            OBP_GET_SINGLE_STROBE_MIN_DELAY         =0x300003;
        public final static int            OBP_GET_SINGLE_STROBE_MAX_DELAY         =0x300004;
        public final static int            OBP_GET_SINGLE_STROBE_STP_DELAY         =0x300005;
        public final static int            OBP_GET_SINGLE_STROBE_MIN_WIDTH         =0x300006;
        public final static int            OBP_GET_SINGLE_STROBE_MAX_WIDTH         =0x300007;
        public final static int            OBP_GET_SINGLE_STROBE_STP_WIDTH         =0x300008;

        public final static int            OBP_SET_SINGLE_STROBE_DELAY             =0x300010;
        public final static int            OBP_SET_SINGLE_STROBE_WIDTH     =0x300011;
        public final static int            OBP_SET_SINGLE_STROBE_ENABLE    =0x300012;

        // Continuous strobe support
        public final static int            OBP_GET_CONT_STROBE_PERIOD              =0x310000;
        public final static int            OBP_GET_CONT_STROBE_ENABLE              =0x310001;
        public final static int            OBP_GET_CONT_STROBE_MIN                 =0x310002;
        public final static int            OBP_GET_CONT_STROBE_MAX                 =0x310003;
        public final static int            OBP_GET_CONT_STROBE_STEP                =0x310004;
        public final static int            OBP_GET_CONT_STROBE_WIDTH               =0x310005;

        public final static int            OBP_SET_CONT_STROBE_PERIOD              =0x310010;
        public final static int            OBP_SET_CONT_STROBE_ENABLE              =0x310011;
        public final static int            OBP_SET_CONT_STROBE_WIDTH               =0x310015;

        //Temperature Support
        public final static int            OBP_GET_TEMPERATURE             =0x400001;

        //TEC Support
        public final static int            OBP_GET_TEC_ENABLE              =0x420000;
        public final static int            OBP_GET_TEC_SETPOINT    =0x420001;

        public final static int            OBP_GET_TEC_TEMPERATURE =0x420004;

        public final static int            OBP_SET_TEC_ENABLE              =0x420010;
        public final static int            OBP_SET_TEC_SETPOINT    =0x420011;

        //SPI Support
        public final static int            OBP_GET_NUM_SPI_BUSES   =0x500000;
        public final static int            OBP_GET_NUM_CHIP_SELECTS =0x500001;
        public final static int            OBP_GET_MAX_MASTER_FREQ = 0x500002;
        public final static int            OBP_GET_MAX_SLAVE_FREQ  = 0x500003;

        public final static int            OBP_SPI_DUPLEX_TRANSFER =0x500010;
        public final static int     OBP_SAVE_SPI_SETTINGS   = 0x500020;  // save SPI bus settings

        public final static int            OBP_SET_SPI_CLK_SPEED   =0x500090;

        public final static int            OBP_GET_SPI_CONTROL_MODE=0x500100;
        public final static int            OBP_GET_SPI_TRANSFER_MODE=0x500101;
        public final static int            OBP_GET_SPI_POLARITY=0x500102;
        public final static int            OBP_GET_SPI_DELAY = 0x500103;
        public final static int            OBP_GET_SPI_WAIT_STATE = 0x500104;

        public final static int            OBP_SET_SPI_CONTROL_MODE=0x500110;
        public final static int            OBP_SET_SPI_TRANSFER_MODE=0x500111;
        public final static int            OBP_SET_SPI_POLARITY = 0x500112;
        public final static int            OBP_SET_SPI_DELAY = 0x500113;
        public final static int            OBP_SET_SPI_WAIT_STATE = 0x500114;

        //I2C Support
        public final static int            OBP_I2C_RECEIVE=        0x600010;
        public final static int            OBP_I2C_SEND=           0x600020;
        public final static int            OBP_I2C_SEND_FX=        0x600000;

        // external device classes message types
        public final static int           OBP_GET_LIGHT_SOURCE_ENABLE=      0x810021;
        public final static int           OBP_SET_LIGHT_SOURCE_ENABLE=      0x810031;
        public final static int           OBP_GET_LIGHT_SOURCE_INTENSITY=   0x810041;
        public final static int           OBP_SET_LIGHT_SOURCE_INTENSITY=   0x810051;

        // Detector type
        public final static int   OBP_GET_DETECTOR_TYPE = 0x01C0000;
        public final static int   OBP_SET_DETECTOR_TYPE = 0x01C0010;

        //Advanced Battery Support
        public final static int            OBP_GET_BATTERY_LEVEL       =0x01D0000;
        public final static int            OBP_GET_BATTERY_STATUS      =0x01D0001; // isCharging
        public final static int            OBP_GET_BATTERY_TEMPERATURE =0x01D0002;
        public final static int            OBP_GET_BATTERY_VOLTAGE     =0x01D0003;
        public final static int            OBP_SET_BATTERY_DEPLETE     =0x01D0004;
    } // class MessageTypes

    /**
     * Each of these checks masks flags, widened to int, with one flag bit; no other bit affects
     * the result.
     */
    public boolean isResponseFlagSet()
    {
        return (0 != (flags & RESPONSE_FLAG));
    }

    public boolean isAckFlagSet()
    {
        return (0 != (flags & ACK_FLAG));
    }

    public boolean isNackFlagSet()
    {
        return (0 != (flags & NACK_FLAG));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Constructor                                                            //
    ////////////////////////////////////////////////////////////////////////////

    public OceanBinaryProtocolMessage()
    {
        // Leaves the message with no payload, an immediate length of 0 and bytesRemaining at 20
        // (checksum plus footer), the encoded form of an empty message.
        setPayload(null);
        setImmediateData(null);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public methods                                                         //
    ////////////////////////////////////////////////////////////////////////////

    public byte[] toByteStream()
    {
        // Write cursor; each step below advances it by exactly the width of its field, so it ends
        // equal to length.
        int offset = 0;

        // The fixed part is 64 bytes: the 44-byte header plus 16 checksum bytes and 4 footer
        // bytes. The payload is added on top, e.g. a 10-byte payload gives 74.
        int length = 2+2+2+2+4+4+6+1+1+16+4+16+4; // 64
        if (null != payload)
        {
            length += payload.length;
        }

        byte[] retval = new byte[length];

        // HEADER
        for (int i = 0 ; i < header.length ; i++)
        {
            retval[offset++] = header[i];
        }

        // PROTOCOL_VERSION
        retval[offset++] = ByteRoutines.getLowByte(protocolVersion);
        retval[offset++] = ByteRoutines.getHighByte(protocolVersion);

        // FLAGS
        retval[offset++] = ByteRoutines.getLowByte(flags);
        retval[offset++] = ByteRoutines.getHighByte(flags);

        // ERROR_NUMBER
        retval[offset++] = ByteRoutines.getLowByte(errorNumber);
        retval[offset++] = ByteRoutines.getHighByte(errorNumber);

        // MESSAGE_TYPE
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(messageType));
        // Four-byte fields are written as the two bytes of the low word, then the two of the high
        // word, each getLowByte result before its getHighByte. The parser undoes this by passing
        // bytes to makeDWord from the highest index down.
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(messageType));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(messageType));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(messageType));

        // REGARDING
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(regarding));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(regarding));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(regarding));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(regarding));

        // RESERVED(6)
        for (int i = 0 ; i < 6 ; i++)
        {
            // The six reserved bytes are always zero; the parser skips them without checking their
            // values.
            retval[offset++] = (byte)0x00;
        }

        // CHECKSUM_TYPE
        retval[offset++] = checksumType;

        // IMMEDIATE_DATA_LENGTH
        retval[offset++] = immediateDataLength;

        // IMMEDIATE_DATA
        int immediateCopied = 0;
        // At most 16 bytes are copied, whatever immediateDataLength says, so the slot never runs
        // into the bytesRemaining field.
        if (null != immediateData)
        {
            for (int i = 0 ; i < 16 && i < immediateData.length ; i++)
            {
                retval[offset++] = immediateData[i];
                immediateCopied++;
            }
        }

        // IMMEDIATE_DATA_PAD
        for (int i = immediateCopied ; i < 16 ; i++)
        {
            // Pads the rest of the 16-byte slot with zeros, e.g. 3 copied bytes leave 13 zero
            // bytes, and null immediate data gives 16 zeros.
            retval[offset++] = (byte)0x0;
        }

        // BYTES_REMAINING
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bytesRemaining));
        // bytesRemaining is written as stored, not recomputed from the payload, so a value set
        // through setBytesRemaining reaches the stream unchanged.
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bytesRemaining));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(bytesRemaining));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(bytesRemaining));

        // A null payload adds nothing, so the checksum area then starts directly after the header,
        // at offset 44.
        if (null != payload)
        {
            // PAYLOAD
            for (int i = 0 ; i < payload.length ; i++)
            {
                retval[offset++] = payload[i];
            }
        }

        // CHECKSUM_PAD
        for (int i = 0 ; i < 16 ; i++)
        {
            // The checksum area is 16 zero bytes; the checksum array is not copied here.
            retval[offset++] = (byte)0x0;
        }

        // FOOTER
        for (int i = 0 ; i < footer.length ; i++)
        {
            retval[offset++] = footer[i];
        }

        // offset now equals retval.length, because each byte counted in length was written exactly
        // once.
        return retval;
    }

    /**
     * Decodes only the fixed 44-byte header, so it works on a buffer holding just that header, for
     * instance to learn from bytesRemaining how many more bytes follow. It throws
     * IllegalArgumentException for a short buffer, wrong marker bytes, an immediate length outside
     * 0 to 16, or bytesRemaining under 20.
     */
    public static OceanBinaryProtocolMessage parseHeaderFromByteStream(byte[] message)
    {
        OceanBinaryProtocolMessage retval = new OceanBinaryProtocolMessage();

        int headerOffset = HEADER_LENGTH_BYTES;
        // Checked first so that every fixed-offset read below stays inside the array.
        if (message.length < headerOffset)
        {
            String errMsg = "Input is too short, need " + headerOffset +
                " bytes, got " + message.length;
            throw new IllegalArgumentException(errMsg);
        }

        // Only the two leading marker bytes are compared here; the footer is checked only by
        // parseByteStream.
        if (
            (header[0] != message[0]) ||
                (header[1] != message[1])
                )
        {
            throw new IllegalArgumentException("Could not find message header");
        }

        // Fields are decoded at the same offsets toByteStream writes them, starting right after
        // the two marker bytes. Each read passes the higher-index byte first to makeWord or
        // makeDWord, mirroring the write order.
        int offset = 2;

        // PROTOCOL VERSION
        retval.protocolVersion = ByteRoutines.makeWord(message[offset+1],
            message[offset]);
        offset += 2;

        // FLAGS
        retval.flags = ByteRoutines.makeWord(message[offset+1], message[offset]);
        offset += 2;

        // ERROR_NUMBER
        retval.errorNumber = ByteRoutines.makeWord(message[offset+1], message[offset]);
        offset += 2;

        // MESSAGE_TYPE
        retval.messageType = ByteRoutines.makeDWord(
            message[offset+3],
            message[offset+2],
            message[offset+1],
            message[offset]);
        offset += 4;

        // REGARDING
        retval.regarding = ByteRoutines.makeDWord(
            message[offset+3],
            message[offset+2],
            message[offset+1],
            message[offset]);
        offset += 4;

        // RESERVED
        offset += 6;

        // CHECKSUM_TYPE
        retval.checksumType = message[offset++];

        // IMMEDIATE_DATA_LENGTH
        retval.immediateDataLength = message[offset++];
        // The length byte is signed, so raw values 0x80 to 0xFF arrive negative and are rejected,
        // along with anything over 16.
        if (retval.immediateDataLength < 0 || retval.immediateDataLength > 16)
        {
            throw new IllegalArgumentException("Invalid immediate data length field (" +
                retval.immediateDataLength + ")");
        }

        // IMMEDIATE_DATA
        retval.immediateData = new byte[retval.immediateDataLength];
        // Only immediateDataLength bytes are copied, e.g. a length of 4 gives a 4-byte array, and
        // the other 12 slot bytes are ignored.
        for (int i = 0 ; i < retval.immediateData.length ; i++)
        {
            retval.immediateData[i] = message[offset+i];
        }
        // The slot is always 16 bytes wide, so the cursor advances by 16 whatever the length was.
        offset += 16;

        // BYTES_REMAINING
        retval.bytesRemaining = ByteRoutines.makeDWord(
            message[offset+3],
            message[offset+2],
            message[offset+1],
            message[offset]);
        offset += 4;

        // must at least cover checksum and footer
        if (retval.bytesRemaining < (retval.checksum.length + footer.length))
        {
            throw new IllegalArgumentException("Invalid bytes remaining field (" +
                retval.bytesRemaining + ")");
        }

        return retval;
    }

    /**
     * Decodes a complete message: the header through parseHeaderFromByteStream, then the payload,
     * checksum and footer that follow offset 44. It throws IllegalArgumentException if the buffer
     * is shorter than 44 plus bytesRemaining or the footer does not match; bytes after the footer
     * are ignored.
     */
    public static OceanBinaryProtocolMessage parseByteStream(byte[] message)
    {
        OceanBinaryProtocolMessage retval = parseHeaderFromByteStream(message);
        int offset = HEADER_LENGTH_BYTES;

        // Compares against the space left after the header rather than adding offset to
        // bytesRemaining, since that sum could overflow int for a huge field; the error text
        // widens to long for the same reason.
        if (retval.bytesRemaining > message.length - offset)
        {
            throw new IllegalArgumentException("Input is too short, need " +
                ((long)offset + retval.bytesRemaining) + " bytes, got " + message.length);
        }

        // PAYLOAD
        retval.payload = new byte[retval.bytesRemaining -
            retval.checksum.length - footer.length];
        // The header check guarantees bytesRemaining is at least 20, so the payload size is never
        // negative; e.g. bytesRemaining 26 gives a 6-byte payload and 20 gives an empty one.
        for (int i = 0 ; i < retval.payload.length ; i++)
        {
            retval.payload[i] = message[offset++];
        }

        // CHECKSUM
        for (int i = 0 ; i < retval.checksum.length ; i++)
        {
            // The 16 received checksum bytes are stored as they are; nothing here verifies them
            // against the data.
            retval.checksum[i] = message[offset++];
        }

        // The footer is checked last, so a mismatch is found only after the payload and checksum
        // are copied, and the throw then discards the partly filled instance.
        for (int i = 0 ; i < footer.length ; i++)
        {
            if (footer[i] != message[offset++])
            {
                throw new IllegalArgumentException("Could not find message footer");
            }
        }

        return retval;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Accessors                                                              //
    ////////////////////////////////////////////////////////////////////////////

    public byte[] getData()
    {
        // Immediate data takes precedence over the payload.
        if ((null != immediateData) && (0 != immediateDataLength))
        {
            // Immediate data wins when it is present with a nonzero length, so a message holding
            // both returns only the immediate bytes.
            return immediateData;
        }

        // The payload counts only when bytesRemaining exceeds the 20 checksum and footer bytes,
        // i.e. when it describes at least one payload byte. A parsed message with bytesRemaining
        // 20 therefore falls through to the empty array.
        if (
            (null != payload) &&
                ((checksum.length + footer.length) < bytesRemaining)
                )
        {
            return payload;
        }

        // Returns a new empty array rather than null, so callers can read its length without a
        // null check.
        return new byte[0];
    }

    /**
     *
     * @return The value of bytesRemaining, related to the payload
     */
    public int getBytesRemaining()
    {
        return bytesRemaining;
    }

    public byte getChecksumType()
    {
        return checksumType;
    }

    public short getErrno()
    {
        return errorNumber;
    }

    public short getFlags()
    {
        return flags;
    }

    public byte[] getImmediateData()
    {
        // Returns the stored array itself, which can be null or longer than immediateDataLength.
        return immediateData;
    }

    public byte getImmediateDataLength()
    {
        return immediateDataLength;
    }

    public int getMessageType()
    {
        return messageType;
    }

    public byte[] getPayload()
    {
        // Null when no payload is set; for a parsed message it may be an empty array.
        return payload;
    }

    public short getProtocolVersion()
    {
        return protocolVersion;
    }

    public int getRegarding()
    {
        return regarding;
    }

    public void setBytesRemaining(int bytesRemaining)
    {
        // Replaces the value setPayload derived; toByteStream writes whatever is stored here, and
        // getData uses it to decide whether the payload counts.
        this.bytesRemaining = bytesRemaining;
    }

    public void setChecksumType(byte checksumType)
    {
        this.checksumType = checksumType;
    }

    public void setErrorNumber(short errorNumber)
    {
        this.errorNumber = errorNumber;
    }

    public void setFlags(short flags)
    {
        this.flags = flags;
    }

    public void setAckRequestedFlag()
    {
        // Adds the ACK_REQUESTED bit and keeps all other flag bits; the compound assignment
        // narrows the int result back to short.
        this.flags |= ACK_REQUESTED_FLAG;
    }

    /**
     * Sets data into one of the fields depending on its size.
     */
    public void setData(byte[] data)
    {
        // More than 16 bytes cannot fit the immediate slot, so they become the payload, which also
        // clears the immediate data; e.g. 20 bytes give a 20-byte payload with bytesRemaining 40.
        if ((null != data) && (data.length > 16))
        {
            setPayload(data);
        }
        else
        {
            setImmediateData(data);
            // Needed for null data: setImmediateData(null) leaves an old payload in place, so this
            // clears it and resets bytesRemaining to 20.
            setPayload(null);
        }
    }

    public void setImmediateData(byte[] immediateData)
    {
        // The array is kept by reference, not copied, so later changes by the caller show up in
        // toByteStream and getData.
        this.immediateData = immediateData;

        if (null != immediateData)
        {
            // Lengths over 16 are clamped to 16, matching the 16 bytes toByteStream copies; e.g. a
            // 20-byte array stores length 16.
            if (immediateData.length <= 16)
            {
                this.immediateDataLength = (byte)immediateData.length;
            }
            else
            {
                this.immediateDataLength = (byte)16;
            }

            // Any non-null immediate data, even an empty array, drops the payload and resets
            // bytesRemaining to 20. setPayload(null) does not call back here, so the two setters
            // cannot loop.
            setPayload(null);
        }
        else
        {
            this.immediateDataLength = (byte)0x0;
        }
    }

    public void setImmediateDataLength(byte immediateDataLength)
    {
        // Sets the length byte without touching immediateData, so the two can disagree;
        // toByteStream writes this value as stored, and getData tests it for zero.
        this.immediateDataLength = immediateDataLength;
    }

    public void setMessageType(int messageType)
    {
        this.messageType = messageType;
    }

    public void setPayload(byte[] payload)
    {
        // Stored by reference, like the immediate data array.
        this.payload = payload;

        if (null != payload)
        {
            // The derived size covers everything after the header, e.g. a 10-byte payload gives 10
            // + 16 + 4 = 30.
            this.bytesRemaining = (payload.length +
                this.checksum.length + this.footer.length);

            // An empty array keeps any immediate data, since it carries no bytes to replace it;
            // setImmediateData(null) does not call back into this method, so there is no loop.
            if (payload.length > 0)
            {
                this.setImmediateData(null);
            }
        }
        else
        {
            // With no payload only the checksum and footer remain: 16 + 4 = 20, the smallest value
            // the parser accepts.
            this.bytesRemaining = (this.checksum.length + this.footer.length);
        }
    }

    public void setProtocolVersion(short protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    public void setRegarding(int regarding)
    {
        this.regarding = regarding;
    }

    private static String __extern__ = "__extern__\n<init>,()V\ntoByteStream,()[B\nparseHeaderFromByteStream,([B)Lcom/ralvadex/omnidriver/features/OceanBinaryProtocolMessage;\nparseByteStream,([B)Lcom/ralvadex/omnidriver/features/OceanBinaryProtocolMessage;\ngetData,()[B\ngetBytesRemaining,()I\ngetChecksumType,()B\ngetErrno,()S\ngetFlags,()S\ngetImmediateData,()[B\ngetImmediateDataLength,()B\ngetMessageType,()I\ngetPayload,()[B\ngetProtocolVersion,()S\ngetRegarding,()I\nsetBytesRemaining,(I)V\nsetChecksumType,(B)V\nsetErrorNumber,(S)V\nsetFlags,(S)V\nsetAckRequestedFlag,()V\nisNackFlagSet,()Z\nisAckFlagSet,()Z\nisResponseFlagSet,()Z\nsetData,([B)V\nsetImmediateData,([B)V\nsetImmediateDataLength,(B)V\nsetMessageType,(I)V\nsetPayload,([B)V\nsetProtocolVersion,(S)V\nsetRegarding,(I)V\n";
}
