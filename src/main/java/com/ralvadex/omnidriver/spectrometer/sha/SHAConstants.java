/*
 * Integer constants for the SHA: command codes for EEPROM reads, EEPROM writes and DAC writes, the
 * EEPROM slot number for each stored value, and the two scan direction codes; SHACoefficients
 * starts its scanDirection at POSITIVE_SCAN_DIRECTION.
 */
package com.ralvadex.omnidriver.spectrometer.sha;

/**
 * SHAConstants class holds the command codes and EEPROM slot numbers
 * used with the SHA.
 *
 */
public class SHAConstants {

	/* Command codes for EEPROM access and DAC writes. */

    public static final int EEPROM_READ       = 0xa9;
    public static final int EEPROM_WRITE      = 0xa8;
    public static final int DAC_WRITE	      = 0x98;

    /* EEPROM slot numbers. */

    public static final int SERIAL_NUMBER_SLOT         = 0x01;
    public static final int FIRMWARE_VERSION_SLOT      = 0x02;
    /**
     * Intercept, first and second coefficients take consecutive slots 0x03 to 0x05, in polynomial
     * order.
     */
    public static final int INTERCEPT_SLOT             = 0x03;
    public static final int FIRST_ORDER_COEFF_SLOT     = 0x04;
    public static final int SECOND_ORDER_COEFF_SLOT    = 0x05;
    public static final int PHASE_INTERCEPT_SLOT       = 0x06;
    public static final int PHASE_FIRST_COEFF_SLOT     = 0x07;
    public static final int PHASE_SECOND_COEFF_SLOT    = 0x08;
    public static final int PIVOT_WAVELENGTH_SLOT      = 0x09;
    public static final int START_WAVELENGTH_SLOT      = 0x0a;
    public static final int END_WAVELENGTH_SLOT        = 0x0b;
    public static final int SCAN_DIRECTION_SLOT        = 0x0c;

    public static final int LENGTH_VAR1_SLOT           = 0x0d;
    public static final int LENGTH_VAR2_SLOT           = 0x0e;
    public static final int LENGTH_VAR3_SLOT           = 0x0f;

    /**
     * Phase step, start and end take slots 0x10 to 0x12, directly after the three length slots.
     */
    public static final int PHASE_STEP_SLOT            = 0x10;
    public static final int PHASE_START_WL_SLOT        = 0x11;
    public static final int PHASE_END_WL_SLOT          = 0x12;

    /**
     * Direction codes start at 1, so an int left at its default 0 matches neither direction.
     */
    public static final int POSITIVE_SCAN_DIRECTION    = 1;
    public static final int NEGATIVE_SCAN_DIRECTION    = 2;

    private static String __extern__ = """
		__extern__
		<init>,()V
		""";
}
