/*
 * Feeds small hand-made arrays through the static processSpectrum methods of the core and
 * preprocessing classes and compares each result with arithmetic worked out here. It then builds
 * daylight and blackbody spectra and checks them against D65 and Wien's law.
 */
package com.ralvadex.spam.coreprocessing;

import static org.junit.Assert.*;

import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEIlluminant;
import com.ralvadex.spam.preprocessing.PreNonUnityCorrection;
import com.ralvadex.spam.preprocessing.PreReferenceMonitor;
import org.junit.Test;

/** Job 29: processed spectra from sample, dark and reference arrays. */
public class SpamCoreProcessingTest {

    @Test
    public void transmissionAbsorbanceReflection() {
        double[] dark = {100, 100, 100};
        double[] reference = {1100, 2100, 1100};
        double[] sample = {600, 300, 1100};
        // Transmission is (sample - dark) / (reference - dark) * 100: 500/1000 = 50%, 200/2000 =
        // 10%, 1000/1000 = 100%; reflection is expected to give the same percentages.
        assertArrayEquals(new double[] {50, 10, 100}, CoreTransmission.processSpectrum(dark, reference, sample), 1e-12);
        // Absorbance is -log10 of the same ratio: -log10(0.5) = log10 2, -log10(0.1) = 1,
        // -log10(1) = 0.
        assertArrayEquals(new double[] {Math.log10(2), 1, 0}, CoreAbsorbance.processSpectrum(dark, reference, sample), 1e-12);
        assertArrayEquals(new double[] {50, 10, 100}, CoreReflection.processSpectrum(dark, reference, sample), 1e-12);
        assertArrayEquals(new double[] {500, 200, 1000}, CoreScopeMinusDark.processSpectrum(dark, sample), 1e-12);
        try {
            // A sample of two values against dark and reference arrays of three is rejected with
            // IllegalArgumentException.
            CoreAbsorbance.processSpectrum(dark, reference, new double[] {1, 2});
            fail("lengths differ");
        } catch (IllegalArgumentException expected) {
        }
        // the monitor read 10% low against its reference, so the sample is scaled up by 10/9
        double[] corrected = PreReferenceMonitor.correctForSingleWavelength(sample, dark,
            new double[] {1000, 1000}, new double[] {500, 600}, new double[] {1100, 1100}, new double[] {100, 100}, 550);
        // Only the part above dark is scaled, and the dark is added back: 100 + (600 - 100) * 10 /
        // 9 for the first pixel.
        assertArrayEquals(new double[] {100 + 500 * 10 / 9.0, 100 + 200 * 10 / 9.0, 100 + 1000 * 10 / 9.0}, corrected, 1e-9);
    }

    /** Pixels beyond the calibrated range of the nonunity correction factors keep their signal. */
    @Test
    public void nonUnityCorrectionLeavesPixelsOutsideTheFactorRangeUncorrected() {
        double[] factors = PreNonUnityCorrection.getInterpolatedCorrectionFactors(
            new double[] {2, 2, 2}, new double[] {400, 410, 420}, new double[] {390, 410, 430});
        double[] corrected = PreNonUnityCorrection.processSpectrum(
            new double[] {600, 600, 600}, factors, new double[] {100, 100, 100});
        // Only 410 nm lies inside the 400 to 420 nm factor range: (600 - 100) * 2 + 100 = 1100,
        // while the pixels at 390 and 430 nm stay at 600.
        assertArrayEquals(new double[] {600, 1100, 600}, corrected, 1e-9);
    }

    /** The daylight spectrum at 6504 K is D65, and a blackbody's peak follows Wien's law. */
    @Test
    public void daylightAndBlackbodySpectra() {
        CIEIlluminant d65 = CIEConstants.getIlluminant("D65");
        double[] daylight = CoreCIERelativeDaylightSpectrum.computeRelativeDaylightSpectrum(d65.getWavelengths(), 6504);
        for (int i = 0; i < daylight.length; i++)
            assertEquals(d65.getValues()[i], daylight[i], 0.01 * d65.getValues()[i]);
        try {
            CoreCIERelativeDaylightSpectrum.computeRelativeDaylightSpectrum(new double[] {562.5}, 6504);
            fail("562.5 nm is not in the daylight table");
        } catch (IllegalArgumentException expected) {
        }

        double[] wl = {480, 483, 486, 489, 560};
        // Wien's law puts the peak near 2.898e6 nm K / 5960 K, about 486 nm, which is index 2.
        double[] bb = CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wl, 5960);
        assertEquals(1.0, bb[2], 1e-4);
        assertEquals(100, CoreBlackbodySpectrum.calcBlackbodySpectrumNormalized100At560Nm(wl, 3000)[4], 1e-9);
    }
}
