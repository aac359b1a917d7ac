/*
 * Holds the constants of the MMS Raman command protocol as static fields: opcodes, the schema
 * number, the values that select shutter state, exposure type, transform, clock rate and pixel
 * mode, error codes and error flags, and packet sizing. Nothing here runs code. Feature classes
 * such as CalibrationImpl pass an opcode with schema bytes to the spectrometer's process method,
 * then read the reply starting at offset PACKET_SIZE.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.constants;

public class MMSRamanConstants {
    /**
     * The public modifiers are included although the fields should be accessed
     * through jni with extern signatures listed below
     */
    private static String __extern__ =
    "__extern__\n" +
    "<init>,()V\n" // NOI18N
    ;

    //opcodes
    public static final byte OP_GET_CCDTEMP = (byte) 0x03;
    /**
     * Opcodes run without gaps from 0x03 to 0x2B, all below 0x7F, so each fits a signed byte
     * unchanged. Each get/set pair uses consecutive values, the getter first.
     */
    public static final byte OP_SET_CCDTEMP = (byte) 0x04;
    /**
     * CalibrationImpl.readCalibrationFromSpectrometer sends this opcode and parses the calibration
     * fields from the reply, starting at offset PACKET_SIZE.
     */
    public static final byte OP_GET_CALIBRATION = (byte) 0x05;
    /**
     * CalibrationImpl.writeCalibrationToSpectrometer sends this opcode with a little-endian
     * payload in the same field order it reads. It gives a total length of PACKET_SIZE plus the
     * payload length.
     */
    public static final byte OP_SET_CALIBRATION = (byte) 0x06;
    public static final byte OP_OPEN_SHUTTER = (byte) 0x07;
    public static final byte OP_CLOSE_SHUTTER = (byte) 0x08;
    public static final byte OP_GET_EXPOSURETIME = (byte) 0x09;
    public static final byte OP_SET_EXPOSURETIME = (byte) 0x0A;
    public static final byte OP_START_EXPOSURE = (byte) 0x0B;
    public static final byte OP_QUERY_EXPOSURE = (byte) 0x0C;
    public static final byte OP_END_EXPOSURE = (byte) 0x0D;
    public static final byte OP_GET_EXPOSURE = (byte) 0x0E;
    public static final byte OP_GET_RECONSTRUCTION = (byte) 0x0F;
    public static final byte OP_SET_RECONSTRUCTION = (byte) 0x10;
    public static final byte OP_GET_LASTERROR = (byte) 0x11;
    public static final byte OP_GET_MODELNUMBER = (byte) 0x12;
    public static final byte OP_SET_MODELNUMBER = (byte) 0x13;
    public static final byte OP_GET_SERIALNUMBER = (byte) 0x14;
    public static final byte OP_SET_SERIALNUMBER = (byte) 0x15;
    public static final byte OP_GET_INFO = (byte) 0x16;
    public static final byte OP_UPDATE_FX2 = (byte) 0x17;
    public static final byte OP_UPDATE_DSP = (byte) 0x18;
    public static final byte OP_UPDATE_FPGA = (byte) 0x19;
    public static final byte OP_DUMP_RAM = (byte) 0x1A;
    public static final byte OP_GET_CLOCKRATE = (byte) 0x1B;
    public static final byte OP_SET_CLOCKRATE = (byte) 0x1C;
    public static final byte OP_GET_PIXELMODE = (byte) 0x1D;
    public static final byte OP_SET_PIXELMODE = (byte) 0x1E;
    public static final byte OP_RESET = (byte) 0x1F;

    public static final byte OP_GET_LASER = (byte) 0x20;
    public static final byte OP_SET_LASER = (byte) 0x21;
    public static final byte OP_GET_LASERTEMPINFO = (byte) 0x22;
    public static final byte OP_SET_LASERTEMPINFO = (byte) 0x23;
    public static final byte OP_GET_LASERPOWERINFO = (byte) 0x24;
    public static final byte OP_SET_LASERPOWERINFO = (byte) 0x25;

    public static final byte OP_GET_IOCONFIG = (byte) 0x26;
    public static final byte OP_SET_IOCONFIG = (byte) 0x27;
    public static final byte OP_GET_IOVALUE = (byte) 0x28;
    public static final byte OP_SET_IOVALUE = (byte) 0x29;

    public static final byte OP_GET_AFEPARAMS = (byte) 0x2A;
    public static final byte OP_SET_AFEPARAMS = (byte) 0x2B;

    /**
     * CalibrationImpl starts both its outgoing and incoming schema bytes at this value. It
     * replaces both with 0x02 when the firmware version number is 3030 or higher, so there this
     * value only reaches older firmware.
     */
    public static final byte DEFAULT_SCHEMA_NUMBER = (byte) 0x01;
    public static final byte SHUTTER_STATE_CLOSE = (byte) 0x00;
    public static final byte SHUTTER_STATE_OPEN = (byte) 0x01;
    public static final byte SHUTTER_STATE_CURRENT = (byte) 0x02;

    public static final byte EXPOSURE_TYPE_NONE = (byte) 0x00;
    public static final byte EXPOSURE_TYPE_LIGHT = (byte) 0x01;
    public static final byte EXPOSURE_TYPE_DARK = (byte) 0x02;
    public static final byte EXPOSURE_TYPE_REFERENCE = (byte) 0x03;

    public static final byte TRANSFORM_ALGORITHM_HADAMARD = (byte) 0x00;

    /**
     * As with pixel modes below, 0x00 is the not-applicable entry and 0x01 the default. The
     * explicit rates take 0x02 to 0x05 in rising frequency, so a new rate would need a code after
     * 0x05.
     */
    public static final byte CLOCK_FREQUENCY_NA = (byte) 0x00;
    public static final byte CLOCK_FREQUENCY_DEFAULT = (byte) 0x01;
    public static final byte CLOCK_FREQUENCY_150KHZ = (byte) 0x02;
    public static final byte CLOCK_FREQUENCY_300KHZ = (byte) 0x03;
    public static final byte CLOCK_FREQUENCY_500KHZ = (byte) 0x04;
    public static final byte CLOCK_FREQUENCY_1000KHZ = (byte) 0x05;

    public static final byte PIXEL_MODE_NA = (byte) 0x00;
    public static final byte PIXEL_MODE_FULL_WELL = (byte) 0x01;
    public static final byte PIXEL_MODE_DARK_CURRENT = (byte) 0x02;
    public static final byte PIXEL_MODE_LINE_BINNING = (byte) 0x03;

    /**
     * Error codes count up by one from 0x0000 to 0x000F, so each value names exactly one error
     * source.
     */
    public static final short ERROR_CODE_NONE = (short) 0x0000;
    public static final short ERROR_CODE_MEMORY = (short) 0x0001;
    public static final short ERROR_CODE_IO = (short) 0x0002;
    public static final short ERROR_CODE_INTERRUPT = (short) 0x0003;
    public static final short ERROR_CODE_TIMER = (short) 0x0004;
    public static final short ERROR_CODE_I2C = (short) 0x0005;
    public static final short ERROR_CODE_ADC = (short) 0x0006;
    public static final short ERROR_CODE_AFE = (short) 0x0007;
    public static final short ERROR_CODE_EEPROM_DSP = (short) 0x0008;
    public static final short ERROR_CODE_EEPROM_USB = (short) 0x0009;
    public static final short ERROR_CODE_USB_CONTROLLER = (short) 0x000A;
    public static final short ERROR_CODE_VOLTAGE = (short) 0x000B;
    public static final short ERROR_CODE_USB_COMMAND = (short) 0x000C;
    public static final short ERROR_CODE_NON_SPECIFIC = (short) 0x000D;
    public static final short ERROR_CODE_CALIBRATION = (short) 0x000E;
    public static final short ERROR_CODE_FPGA = (short) 0x000F;

    /**
     * Unlike the error codes, each non-zero error type is a distinct single bit, from 0x0001 to
     * 0x0080, with zero meaning none.
     */
    public static final short ERROR_TYPE_NONE = (short) 0x0000;
    public static final short ERROR_TYPE_READ_WRITE_FAILURE = (short) 0x0001;
    public static final short ERROR_TYPE_INVALID_ADDRESS = (short) 0x0002;
    public static final short ERROR_TYPE_INVALID_PARAMETER = (short) 0x0004;
    public static final short ERROR_TYPE_INVALID_STATE = (short) 0x0008;
    public static final short ERROR_TYPE_ALLOCATION = (short) 0x0010;
    public static final short ERROR_TYPE_LIMIT = (short) 0x0020;
    public static final short ERROR_TYPE_TEST_FAILURE = (short) 0x0040;
    public static final short ERROR_TYPE_NON_SPECIFIC = (short) 0x0080;


    /**
     * In CalibrationImpl the calibration reply's fields begin at this offset. The upload sets
     * bytes 6 to 63 of the outgoing buffer to zero before calling process, and declares a length
     * of this value plus the payload.
     */
    public static final int PACKET_SIZE = 64;
    public static final int PIXELS_PER_MASK_ELEMENT = 4;
    
    public static final int RECONSTRUCTION_DEPTH = 24;

}
