/*
 * Byte opcode constants used as command codes, plus two int bounds and a synch byte. Several
 * values are shared between names, so a received byte cannot always be mapped back to a single
 * constant, and a switch using two equal constants as case labels will not compile.
 */
package com.ralvadex.omnidriver.constants;

public class OpCodes {

    public static final byte OP_INIT = 0x01;
    public static final byte OP_ITIME = 0x02;
    public static final byte OP_STROBE = 0x03;
    public static final byte OP_POWERDOWN = 0x04;
    public static final byte OP_GETINFO = 0x05;
    public static final byte OP_PUTINFO = 0x06;
    public static final byte OP_REQUESTSPEC = 0x09;                //sends one spectra
    public static final byte OP_SETTRIGMODE = 0x0A;
    public static final byte OP_PLUGINCOUNT = 0x0B;
    public static final byte OP_PLUGIN = 0x0C;
    public static final byte OP_PLUGINDETECT = 0x0D;
    public static final byte OP_STOPSPEC = 0x1E;
    /**
     * -2 is the byte 0xFE; it compares equal only to a signed byte, not to the int 0xFE.
     */
    public static final byte OP_STATUS = -2;

    public static final byte OP_I2CREAD = 0x60;
    public static final byte OP_I2CWRITE = 0x61;
    public static final byte OP_SPIREAD = 0x62;
    public static final byte OP_SPIWRITE = 0x63;
    public static final byte OP_FPGAWRITE = 0x6A;
    public static final byte OP_FPGAREAD = 0x6B;
    public static final byte OP_READTEMP = 0x6C;
    public static final byte OP_GETIRCAL = 0x6D;
    public static final byte OP_SETIRCAL = 0x6E;
    public static final byte OP_PSOCREAD = 0x68;
    public static final byte OP_PSOCREAD_NIR = 0x3F;
    public static final byte OP_PSOCWRITE = 0x69;
    public static final byte OP_PSOCWRITE_NIR = 0x3E;
    /**
     * 0x0B is also OP_PLUGINCOUNT and OP_SETCHANNEL, and 0x0C is also OP_PLUGIN, OP_CONTSTROBE and
     * CUV_OPCODE_FLAME_DAC_ADDR.
     */
    public static final byte OP_IRTE = 0x0B;
    public static final byte OP_HIGHGAIN = 0x0C;
    public static final byte OP_FANON = 0x0D;
    public static final byte OP_DACINIT = 0x50;
    public static final byte OP_DACREAD = 0x51;
    public static final byte OP_DACWRITE = 0x52;
    /**
     * 0x0D is shared with OP_PLUGINDETECT and OP_FANON.
     */
    public static final byte OP_ADCRATE = 0x0D;
    public static final byte OP_SETMCLK_ADC = 0x1C;
    public static final byte OP_SETMCLK_2000 = 0x0E;

    public static final byte OP_FANENABLE_QE = 0x70;
    public static final byte OP_TECENABLE_QE = 0x71;
    public static final byte OP_READTEC_QE = 0x72;
    public static final byte OP_TECSETTEMP_QE = 0x73;

    public static final byte OP_SETCHANNEL = 0x0B;
    public static final byte OP_CONTSTROBE = 0x0C;

    public static final byte OP_LS450_GETTEMP = 0x20;
    public static final byte OP_LS450_SETLEDMODE = 0x21;
    public static final byte OP_LS450_PUTINFO = 0x24;
    public static final byte OP_LS450_GETINFO = 0x23;
    public static final byte OP_LS450_SETDAVALUE = 0x25;
    public static final byte OP_LS450_LOADINFO = 0x26;
    public static final byte OP_LS450_SAVEINFO = 0x27;

    public static final byte OP_D2SETR       = 0x40;
    public static final byte OP_D2WRITEDCP   = 0x41;
    public static final byte OP_D2READR      = 0x42;

    /**
     * These repeat the values of OP_GETIRCAL and OP_SETIRCAL.
     */
    public static final byte OP_BADPIX_READ = 0x6d;
    public static final byte OP_BADPIX_WRITE = 0x6e;

    /**
     * The casts are needed because these values exceed the byte maximum of 127; e.g. (byte)0xc0 is
     * stored as -64, so a raw int read has to be masked with 0xFF or cast to byte before it is
     * compared.
     */
    public static final byte OP_JAZ_GET_NUMBER_OF_CHANNELS = (byte)0xc0;
    public static final byte OP_JAZ_SET_SELECTED_CHANNEL = (byte)0xc1;
    public static final byte OP_QUERY_PIXEL_INFO = (byte)0xfd;
    public static final byte OP_JAZ_READ_INFO_SLOT = (byte)0xc6;

    /**
     * 0x52 is also OP_DACWRITE.
     */
    public static final byte CUV_OPCODE_FLAME_EEP_ADDR = 0x52;
    public static final byte CUV_OPCODE_FLAME_DAC_ADDR = 0x0C;
    public static final byte CUV_OPCODE_SET_LED_INTENSITY = 0x10;
    public static final byte CUV_OPCODE_SET_LAMP_INTENSITY = 0x11;
    public static final byte CUV_OPCODE_SET_BOTH_INTENSITY = 0x17;

    /**
     * These bounds are ints rather than bytes, covering 0 to 4095 inclusive.
     */
    public static final int FVN_MAX = 4095;
    public static final int FVN_MIN = 0;

    /**
     * 0x69 is also the value of OP_PSOCWRITE.
     */
    public static final byte SYNCH_BYTE = 0x69;

    private static String __extern__ = 	
            "__extern__\n" +
                    "<init>,()V\n";
}
