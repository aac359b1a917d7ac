/*
 * Exports a four-point annotated spectrum to SPC bytes and reads the header back with the header
 * parser. It checks the header fields, then decodes the X floats that start right after the header
 * and the Y floats that follow a 32-byte subheader. Last, it reads the log text from the header's
 * log offset to the end of the bytes.
 */
package com.ralvadex.omnidriver.gramsspc;

import com.ralvadex.highrestiming.HighResTimeStamp;
import com.ralvadex.omnidriver.spectra.AnnotatedSpectrum;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * GRAMS SPC export of an annotated spectrum, read back with the header parser: header, X values,
 * subheader, Y values and log, in that order.
 */
public class GramsSPCTest
{
    @Test
    public void exportedFileHoldsHeaderXSubheaderYAndLogInThatOrder()
    {
        double[] y = { 10, 20.5, 30, 40 };
        double[] x = { 400, 400.5, 401, 401.5 };
        HighResTimeStamp time = new HighResTimeStamp();
        // The memo line expected below ties 100000 to integration time in µs, 2 to the boxcar and
        // 3 to the averages.
        AnnotatedSpectrum spectrum = new AnnotatedSpectrum(y, x, false, 100000, true, time, 2, 3,
            true, false, false, false, "HR2T0001", 0, "tester");

        byte[] spc = GramsSPC.getSPCByteStream(spectrum);
        GramsSPCHeader header = new GramsSPCHeader(spc);

        assertEquals(GramsSPCConstants.VERSION_DEFAULT, header.getVersion());
        assertEquals((byte) 0x80, header.getFlags());
        assertEquals(4, header.getNumberOfPoints());
        assertEquals(400, header.getFirstPointX(), 0);
        assertEquals(401.5, header.getLastPointX(), 0);
        assertEquals(GramsSPCConstants.X_NANOMETERS, header.getXType());
        assertEquals(GramsSPCConstants.Y_COUNTS, header.getYType());
        assertEquals("HR2T0001", header.getSourceDescription().trim());
        // The dates are compared in whole minutes only.
        assertEquals(time.getTimeMillis() / 60000, header.getDate().getTime() / 60000);

        // With a header of L bytes, the X values fill L to L+15 (4 floats of 4 bytes), the
        // subheader fills the next 32 bytes, and Y starts at L + 48.
        int xAt = header.getLength(), yAt = xAt + 4 * 4 + 32;
        for (int i = 0; i < 4; i++) {
            assertEquals(x[i], GramsSPCUtils.decodeFloat32(Arrays.copyOfRange(spc, xAt + 4 * i, xAt + 4 * i + 4), header.getVersion()), 0);
            assertEquals(y[i], GramsSPCUtils.decodeFloat32(Arrays.copyOfRange(spc, yAt + 4 * i, yAt + 4 * i + 4), header.getVersion()), 0);
        }
        // The log starts right after the 16 Y bytes, at L + 64.
        assertEquals(yAt + 4 * 4, header.getLogOffset());
        String log = new String(spc, header.getLogOffset(), spc.length - header.getLogOffset(), StandardCharsets.US_ASCII);
        assertTrue(log.contains("MEMO = Int Time: 100000us, Averages: 3, Boxcar: 2\r\n"));
        assertTrue(log.contains("Electric dark correction: yes, Non-linearity correction: no"));
        assertTrue(log.contains("Strobe/lamp enabled: yes"));
        assertTrue(log.contains("USER = tester\r\n"));
    }
}
