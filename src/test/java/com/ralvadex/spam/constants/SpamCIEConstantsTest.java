/*
 * Loads the CIE tables through the static CIEConstants lookups and checks observers, illuminants,
 * test colour samples and daylight factors. An unknown name or an index equal to the count gives
 * null rather than an exception.
 */
package com.ralvadex.spam.constants;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 30: the CIE tables shipped with the code load with their published values. */
public class SpamCIEConstantsTest {

    @Test
    public void tablesLoad() {
        assertEquals(2, CIEConstants.getNumberOfObservers());
        CIEObserver obs = CIEConstants.getObserver("2-degree");
        // Weighting each sample by 10 gives a rectangle-rule integral of the luminosity curve.
        double sum = 0;
        for (int i = 0; i < obs.getYBar().length; i++)
            sum += obs.getYBar()[i] * 10;
        assertEquals(106.857, sum, 0.01);
        assertEquals(0.1741, obs.getLowWavelengthXYChromaticity().getX(), 1e-4);
        assertNotNull(CIEConstants.getObserver("10-degree"));

        // The lower-case name still finds illuminant A, whose value is 100 at 560 nm, index 18.
        CIEIlluminant a = CIEConstants.getIlluminant("a");
        assertEquals(100, a.getValues()[18], 0);
        assertEquals(560, a.getWavelengths()[18], 0);
        assertNull(CIEConstants.getIlluminant("F99"));
        assertNull(CIEConstants.getCIEIlluminantByIndex(CIEConstants.getNumberOfIlluminants()));

        assertEquals(14, CIEConstants.getTestColorSamples().length);
        assertEquals(0.61, CIEConstants.getTestColorSample(9).getValues()[25], 0.05);
        assertEquals(100, CIEConstants.getDaylightSPDFactors().getS0Factors()[18], 0);
    }
}
