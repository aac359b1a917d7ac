/*
 * Checks ByteRoutines packing, TemperatureConversion and Localization.parseLocalizedDouble against
 * known values. Bytes and words combine most significant first, except in the LE variants. A value
 * split into bytes and recombined must come back unchanged. Number parsing runs under the German
 * default locale, and the previous locale is restored afterwards.
 */
package com.ralvadex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

/**
 * Byte order and sign handling of the protocol packing, temperature scales and number reading.
 */
public class SupportRoutinesTest {

    @Test
    public void bytesCombineMostSignificantFirstUnlessLittleEndianUnsignedAndSplitValuesRoundTrip() {
        // The LE form takes the low byte first: 0x34, 0x12 gives 0x1234.
        assertEquals((short) 0x1234, ByteRoutines.makeWordLE((byte) 0x34, (byte) 0x12));
        assertEquals(0x12345678, ByteRoutines.makeDWordLE((byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x12));
        assertEquals(0x12345678, ByteRoutines.makeDWordLE((short) 0x5678, (short) 0x1234));
        // a single byte value above 0x7F stays positive (makeWord((byte)0, b) reads one byte)
        assertEquals(0xC8, ByteRoutines.makeWord((byte) 0, (byte) 0xC8));
        // 0xFF, 0x80 gives the short 0xFF80, which is -128, with the sign carried in the high
        // byte.
        assertEquals((short) 0xFF80, ByteRoutines.makeWord((byte) 0xFF, (byte) 0x80));
        // The low word 0xFF80 must not be sign-extended into the high word.
        assertEquals(0x0000FF80, ByteRoutines.makeDWord((short) 0, (short) 0xFF80));
        assertEquals(0xFF, ByteRoutines.signedByteToUnsignedByte((byte) -1));
        // The cast (byte) 200 wraps to -56, so these helpers must read the byte as unsigned to
        // return 200.
        assertEquals(200, ByteRoutines.byteToShort((byte) 200));
        assertEquals(200.0, ByteRoutines.byteToDouble((byte) 200), 0);

        // as a little-endian message field is written and read back
        int value = 0xCAFEF00D;
        // Little-endian order: 0xCAFEF00D splits into 0D F0 FE CA, so makeDWord, which takes the
        // most significant byte first, gets them reversed.
        byte[] b = {
            ByteRoutines.getLowByte(ByteRoutines.getLowWord(value)),
            ByteRoutines.getHighByte(ByteRoutines.getLowWord(value)),
            ByteRoutines.getLowByte(ByteRoutines.getHighWord(value)),
            ByteRoutines.getHighByte(ByteRoutines.getHighWord(value))};
        assertEquals((byte) 0x0D, b[0]);
        assertEquals((byte) 0xCA, b[3]);
        assertEquals(value, ByteRoutines.makeDWord(b[3], b[2], b[1], b[0]));
        // -2 is 0xFFFE; splitting it and rejoining it must keep the sign.
        assertEquals((short) -2, ByteRoutines.makeWord(ByteRoutines.getHighByte((short) -2),
                ByteRoutines.getLowByte((short) -2)));
    }

    @Test
    public void temperatureScalesConvertBothWays() {
        // 100 × 9/5 + 32 = 212; the 1e-9 tolerance absorbs rounding, as in 98.6 °F.
        assertEquals(212.0, TemperatureConversion.celsiusToFahrenheit(100), 1e-9);
        assertEquals(37.0, TemperatureConversion.fahrenheitToCelsius(98.6), 1e-9);
        assertEquals(273.15, TemperatureConversion.celsiusToKelvin(0), 1e-9);
        assertEquals(-273.15, TemperatureConversion.kelvinToCelsius(0), 1e-9);
    }

    @Test
    public void numbersAreReadInPlainOrLocaleFormAndRejectedOtherwise() {
        Locale before = Locale.getDefault();
        try {
            // Germany writes the decimal separator as a comma, so "1,5" parses only through the
            // locale. "0.25" and the exponent form must still parse plainly, surrounding spaces
            // included.
            Locale.setDefault(Locale.GERMANY);
            assertEquals(0.25, Localization.parseLocalizedDouble("0.25"), 0);
            assertEquals(-1.2E-5, Localization.parseLocalizedDouble(" -1.2E-5 "), 0);
            assertEquals(1.5, Localization.parseLocalizedDouble("1,5"), 0);
            // Each input, the empty one included, must throw NumberFormatException; fail(bad)
            // names any input that slips through.
            for (String bad : new String[] {"abc", "1,5x", ""}) {
                try {
                    Localization.parseLocalizedDouble(bad);
                    fail(bad);
                } catch (NumberFormatException expected) {
                }
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
