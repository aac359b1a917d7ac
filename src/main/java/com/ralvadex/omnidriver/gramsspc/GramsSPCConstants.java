package com.ralvadex.omnidriver.gramsspc;

/**
    GramsSPCConstants is a collection of constants related to SPC files
    in the GRAMS/32 file format.

    <p>

    Developer's Note:  Every field that needs to be written to a file and read
    by another program later needs to be represented as a constant.

**/
public class GramsSPCConstants
{

    /**
     * Constants only; never instantiated.
     */
    private GramsSPCConstants() {}

    /** x-axis unit constants **/
    public static final int X_ARBITRARY = 0;
    /**
     * X-unit codes run consecutively from 0 to 30, plus 0xFF. GramsSPC casts them to a byte.
     */
    public static final int X_WAVENUMBER = 1;
    public static final int X_MICRONS = 2;
    public static final int X_NANOMETERS = 3;
    public static final int X_SECONDS = 4;
    public static final int X_MINUTES = 5;
    public static final int X_HERTZ = 6;
    public static final int X_KILOHERTZ = 7;
    public static final int X_MEGAHERTZ = 8;
    public static final int X_MASS = 9;
    public static final int X_PPM = 10;
    public static final int X_DAYS = 11;
    public static final int X_YEARS = 12;
    public static final int X_RAMAN_SHIFTS = 13;
    public static final int X_EV = 14;
    public static final int Z_TEXT_LABEL = 15;
    public static final int X_DIODE_NUMBER = 16;
    public static final int X_CHANNEL = 17;
    public static final int X_DEGREES = 18;
    public static final int X_DEGREES_F = 19;
    public static final int X_DEGREES_C = 20;
    public static final int X_KELVINS = 21;
    public static final int X_DATA_POINTS = 22;
    public static final int X_MILLISECONDS = 23;
    public static final int X_MICROSECONDS = 24;
    public static final int X_NANOSECONDS = 25;
    public static final int X_GIGAHERTZ = 26;
    public static final int X_CENTIMETERS = 27;
    public static final int X_METERS = 28;
    public static final int X_MILLIMETERS = 29;
    public static final int X_HOURS = 30;
    /**
     * 255 does not fit a signed Java byte. Casting gives -1 with the same bit pattern.
     */
    public static final int X_DOUBLE_INTERFEROGRAM = 0xFF;

    /** y-axis (z-axis for 3-D SPC files) unit constants **/
    public static final int Y_ARBITRARY = 0;
    public static final int Y_INTERFEROGRAM = 1;
    public static final int Y_ABSORBANCE = 2;
    public static final int Y_KUBELKA_MONK = 3;
    public static final int Y_COUNTS = 4;
    public static final int Y_VOLTS = 5;
    public static final int Y_DEGREES = 6;
    public static final int Y_MILLIAMPS = 7;
    public static final int Y_MILLIMETERS = 8;
    public static final int Y_MILLIVOLTS = 9;
    public static final int Y_LOG_DR = 10;
    public static final int Y_PERCENT = 11;
    public static final int Y_INTENSITY = 12;
    public static final int Y_RELATIVE_INTENSITY = 13;
    public static final int Y_ENERGY = 14;
    /**
     * Codes 15, 17 and 18 have no Y constant here.
     */
    public static final int Y_DECIBELS = 16;
    public static final int Y_DEGREES_F = 19;
    public static final int Y_DEGREES_C = 20;
    public static final int Y_KELVINS = 21;
    public static final int Y_INDEX_REFRACTION = 22;
    public static final int Y_EXTINCTION_COEFF = 23;
    public static final int Y_REAL = 24;
    public static final int Y_IMAGINARY = 25;
    public static final int Y_COMPLEX = 26;
    /**
     * Codes of 128 and above become negative after a byte cast but keep their bit pattern.
     */
    public static final int Y_TRANSMISSION = 128;
    public static final int Y_REFLECTION = 129;
    public static final int Y_VALLEY = 130;
    public static final int Y_EMISSION = 131;

    /**

	<p>Various Flags

	<p>Indicate file contents information.

	<p>Bit 0	(tsprec) = Y-data points type.  All subfiles in the file have the
	same y-data point types.
	<ul>
	<li>if lsb bit=1, y data format is the
	    floating y/exp values 32 bit floating +exponent format
	</ul>

	<p>for y data with 32 bit numbers.
	<ul>
	<li>if lsb bit=0, y data = 32 bit fixed point</ul>
	<p>whatever the y data point format, if multifile bit (tmulti)is set
	    there is a file of y data points, one for each x point.

	<p>exponent bit <b>set</b> means that all subfiles have a common exponent.</p>
	<p>bit <b>not set</b> means that exponent is stored per subfile.</p>

	<p>The y file may have one or more subfiles. There is only one subfile
	    and each is comprised of a single array of y values.

	<p>Bit 1	(tcgram) = X Type data, = Y type data
	<ul>
	<li>will use this for Gram files.
	</ul>

	<p>Bit 2	(tmulti)  = multifile y data.  If not set singlefile.
	    If set multifile,
	<ul>
	<li>x/y data point sets = y data point sets = number of subfiles.
	<li>subfile directory does not contain a number of file points, because
	    in the multifile case it is the same as number of x data points.
	<li>Only the first log subfile contains x values.
	</ul>

	<p>Bit 3	(trandm) if set random x values
	<p>Bit 4	(tordrd) if set ordered x values, else evenly spaced x.
	<p>Bit 5	(talabs) if set use alternate x axis label.
	<ul>
	<li>check here if alternate string used for x axis label.
	<li>During creation, add label string after date/time structure in
	    linked log.  First byte = length of string.
	<li>If you don't then garbage will be interpreted as label.
	<li>During reading, do not assume log exists.  You must read this bit
	    to decide to read the label.
	</ul>

	<p>Bit 6	(txyxys) y values stored with different x values for each.
	<ul>
	<li> 1=xyxy values form x-y pairs.
	<li>  0=xxyy arrays are used
	<li>  These are disjoint, y-x pairs are not allowed,
	<li>  if the bit is set use a lamba of x-y subfile structure that has
	    x value of type float at the beginning of each data point.
	</ul>

	<p>Bit 7	(txvals) Explicitly store x values per subfile.
	<p>Not set: the subfile header contains a subtime member to specify the
	    x data point.
    */
    public static final int TSPREC = 1;
    /**
     * Flag values are single bits, so they can be OR'd together into the one flags byte.
     */
    public static final int TCGRAM = 2;
    public static final int TMULTI = 4;
    public static final int TRANDM = 8;
    public static final int TORDRD = 16;
    public static final int TALABS = 32;
    public static final int TXYXYS = 64;
    /**
     * Bit 7 (value 128) is the only flag GramsSPC sets. As a signed byte it is -128.
     */
    public static final int TXVALS = 128;
    
    /** experiment types **/
    public static final int SPC_GENERAL = 0;
    public static final int SPC_GAS_CHROMATOGRAM = 1;
    public static final int SPC_GENERAL_CHROMATOGRAM = 2;
    public static final int SPC_HPLC = 3;
    public static final int SPC_FTIR = 4;
    public static final int SPC_NIR = 5;
    public static final int SPC_UV_VIS = 6;
    /**
     * Private, so code 7 stays outside the public experiment types.
     */
    private static final int SPC_RESERVED = 7;
    public static final int SPC_XRAY = 8;
    public static final int SPC_MASS_SPECTRUM = 9;
    public static final int SPC_NMR = 10;
    public static final int SPC_RAMAN = 11;
    public static final int SPC_FLUORESCENCE = 12;
    public static final int SPC_ATOMIC = 13;
    public static final int SPC_DIODE_ARRAY = 14;
    
    /** file versions **/
    public static final byte VERSION_OLD = 0x4D;
    /**
     * VERSION_DEFAULT is this value, so changing it changes the version passed to every block
     * GramsSPC writes.
     */
    public static final byte VERSION_NEW_LSB = 0x4B;
    public static final byte VERSION_NEW_MSB = 0x4C;
    
    /**
	    The default version byte of SPC files.
    */
    public static final byte VERSION_DEFAULT = VERSION_NEW_LSB;

    
}
