package com.ralvadex.spam.advancedprocessing;

import static org.junit.Assert.*;

import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.numericalmethods.IntegrationMethod;
import org.junit.Test;

/** Job 27: photometrics, peak finding, Kubelka-Munk and irradiance on spectra made here. */
public class SpamAdvancedProcessingTest {

    private static double[] grid(double start, double step, int n) {
        double[] x = new double[n];
        for (int i = 0; i < n; i++)
            x[i] = start + step * i;
        return x;
    }

    /** Equal energy, 1 W/nm: 683 lm/W times the integral of V (106.857 nm). */
    @Test
    public void luminousFluxAndPhotonFluxOfFlatSpectra() {
        CIEObserver obs = CIEConstants.getObserver("2-degree");
        double[] wl = grid(380, 1, 401);
        double[] flat = new double[wl.length];
        java.util.Arrays.fill(flat, 1.0);
        double lumens = AdvancedPhotometrics.computeLuminousFluxLumen(wl, flat, obs.getWavelengths(), obs.getYBar(), 683);
        assertEquals(683 * 106.857, lumens, 683 * 106.857 * 0.002);
        assertEquals(lumens / (4 * Math.PI), AdvancedPhotometrics.computeLuminousIntensityCandela(wl, flat, obs.getWavelengths(), obs.getYBar(), 683, 4 * Math.PI), 1e-9);

        // 1 uW/cm2/nm = 0.01 W/m2/nm over 400-700 nm: 0.01 * (700^2 - 400^2) / 2 nm2 / (h c N_A) = 13.79 umol/m2/s
        double par = AdvancedPhotometrics.computePARmicromolesPerMeterSquaredPerSeconds(grid(300, 1, 601), fill(601, 1.0),
            IntegrationMethod.INTEGRAL_TRAPEZOID, 2.0, 3.0);
        assertEquals(13.79, par, 13.79 * 0.005);
    }

    /** A photon flux density does not depend on the area and time it was collected over. */
    @Test
    public void photonFluxPerSquareMetrePerSecondIsFreeOfAreaAndTime() {
        // 1 uW/cm2/nm = 0.01 W/m2/nm at 500 nm: 0.01 * 500e-9 m / (h c N_A) = 0.0418 umol/m2/s/nm
        double[] flux = AdvancedPhotometrics.compute_uMolesOfPhotons_per_m2_sec_nm(new double[] {500}, new double[] {1},
            2.0, 3.0);
        assertEquals(0.0418, flux[0], 0.0418 * 0.001);
    }

    private static double[] fill(int n, double v) {
        double[] a = new double[n];
        java.util.Arrays.fill(a, v);
        return a;
    }

    /** Two Gaussian lines, FWHM 10 nm at 550 nm and 6 nm at 600 nm, on a 0.5 nm grid. */
    @Test
    public void peaksAreFoundAndMeasured() throws Exception {
        double[] wl = grid(500, 0.5, 241);
        double[] y = new double[wl.length];
        for (int i = 0; i < wl.length; i++)
            y[i] = 1000 * Math.exp(-4 * Math.log(2) * Math.pow((wl[i] - 550) / 10, 2))
                 + 400 * Math.exp(-4 * Math.log(2) * Math.pow((wl[i] - 600) / 6, 2)) + 5;
        int[] peaks = AdvancedPeakFinding.getPeakIndices(y, 10, 50);
        assertArrayEquals(new int[] {100, 200}, peaks);
        assertEquals(600, AdvancedPeakFinding.getPeakWavelengthClosestToWavelength(wl, y, 590, 10, 50), 0);
        SpectrumPeak[] measured = SpectrumPeak.getAllPeaks(wl, y, 10, 50);
        assertEquals(10, measured[0].getWavelengthFullWidthAtHalfMaximum(), 0.1);
        assertEquals(550, measured[0].getCentroid(), 0.01);
        assertEquals(6, measured[1].getWavelengthFullWidthAtHalfMaximum(), 0.1);
        assertEquals(600, measured[1].getCenterWavelength(), 0.01);
        try {
            AdvancedPeakFinding.getNextPeakIndex(y, 200, 10, 50);
            fail("no peak after the last one");
        } catch (NoPeakFoundException expected) {
        }
    }

    @Test
    public void aPeakMeasuredWithItsOwnCutoffKeepsItsPixel() {
        double[] y = new double[401];
        y[200] = 10;
        assertEquals(200, new SpectrumPeak(200, grid(300, 1, 401), y, 1, IntegrationMethod.INTEGRAL_TRAPEZOID).getPixelNumber());
    }

    @Test
    public void kubelkaMunkAndIrradianceCalibrationRoundTrip() {
        double[] km = AdvancedKubelkaMonk.processReflectionArray(new double[] {50, 100, 25});
        assertArrayEquals(new double[] {0.25, 0, 1.125}, km, 1e-12);

        // A calibration made from a lamp turns that lamp's own scan back into the lamp's irradiance.
        double[] wl = {400, 401, 402, 403, 404};
        double[] dark = {10, 10, 10, 10, 10};
        double[] lampScan = {510, 1010, 2010, 1510, 1010};
        double[] lamp = {2, 3, 4, 5, 6};
        double[] cal = AdvancedIrradianceCalibration.processSpectrum(dark, lampScan, wl, lamp, 0.1, 0.02, false);
        double[] irr = AdvancedAbsoluteIrradiance.processSpectrum(dark, lampScan, wl, cal, 0.1, 0.02, false);
        assertArrayEquals(new double[] {3, 3, 4, 5, 5}, irr, 1e-9);
    }
}
