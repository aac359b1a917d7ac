/*
 * Each test builds a spectrum in code, turns it into a CIEColor through AdvancedColor under the
 * shared 2-degree observer and D65, and wraps that colour in the colour-space classes of this
 * package. It then compares their results with numbers worked out by hand. The last test checks
 * which exception each class throws where a conversion has no answer.
 */
package com.ralvadex.spam.advancedprocessing.colorspaces;

import static org.junit.Assert.*;

import com.ralvadex.spam.advancedprocessing.AdvancedColor;
import com.ralvadex.spam.advancedprocessing.CIEColor;
import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEObserver;
import com.ralvadex.spam.constants.Illuminant;
import org.junit.Test;

/** Job 27: colour values of spectra made here, checked against known CIE values. */
public class SpamColorTest {

    private final CIEObserver obs = CIEConstants.getObserver("2-degree");
    private final Illuminant d65 = CIEConstants.getIlluminant("D65");

    /** Illuminant A from its CIE definition, on a 3 nm grid that is not the observer's. */
    @Test
    public void illuminantAGivesItsChromaticityCctAndFullCri() throws Exception {
        // The 144 samples run from 368 nm to 368 + 3 * 143 = 797 nm.
        double[] wl = new double[144];
        double[] a = new double[wl.length];
        for (int i = 0; i < wl.length; i++) {
            wl[i] = 368 + 3 * i;
            // Planck's law relative to 560 nm: at wl[i] = 560 both exponential terms are equal, so
            // a[i] is exactly 100.
            a[i] = 100 * Math.pow(560 / wl[i], 5) * (Math.exp(1.435e7 / (2848 * 560)) - 1) / (Math.exp(1.435e7 / (2848 * wl[i])) - 1);
        }
        CIEColor color = AdvancedColor.computeEmissiveChromaticity(wl, a, obs, d65);
        assertEquals(0.44757, color.getLittleX(), 5e-4);
        assertEquals(0.40745, color.getLittleY(), 5e-4);
        ColorRenderingIndex cri = new ColorRenderingIndex(color);
        assertEquals(2856, cri.getReferenceColorTemperature(), 5);
        assertEquals(100, cri.getGeneralCRI(), 0.2);
        assertEquals(100, cri.getSpecialCRI(9), 0.5);
        assertTrue(cri.isColorDeltaWithinTolerance());
    }

    /** A perfect white and a flat 50% grey reflector under D65. */
    @Test
    public void whiteAndGreyReflectorsUnderD65() throws Exception {
        double[] wl = {380, 500, 780};
        // The test expects a flat 100% reflector, given at only three wavelengths, to land on the
        // D65 white point with Y = 100.
        CIEColor white = AdvancedColor.computeReflectiveChromaticity(wl, new double[] {100, 100, 100}, obs, d65);
        assertEquals(100, white.getY(), 1e-9);
        assertEquals(0.3127, white.getLittleX(), 3e-4);
        assertEquals(0.3290, white.getLittleY(), 3e-4);
        CIEWhitenessTint wt = new CIEWhitenessTint(white);
        // A colour on the white point with Y = 100 is expected to score whiteness 100 and tint 0.
        assertEquals(100, wt.getCIEWhiteness(), 1e-6);
        assertEquals(0, wt.getCIETint(), 1e-6);

        CIEColor grey = AdvancedColor.computeReflectiveChromaticity(wl, new double[] {50, 50, 50}, obs, d65);
        CIELAB lab = new CIELAB(grey);
        // L* for Y/Yn = 0.5 is 116 * 0.5^(1/3) - 16 = 76.0693; a* and b* stay 0 because X, Y and Z
        // are all halved together.
        assertEquals(76.0693, lab.get_L(), 1e-3);
        assertEquals(0, lab.get_a(), 1e-6);
        assertEquals(0, lab.get_b(), 1e-6);
        HunterLab hunter = new HunterLab(grey);
        // Hunter L is 10 * sqrt(Y), here about 70.71.
        assertEquals(10 * Math.sqrt(50), hunter.get_L(), 1e-9);
    }

    /** A single line on the observer grid lies on the spectral locus: its own wavelength, purity 1. */
    @Test
    public void monochromaticLightHasItsDominantWavelength() throws Exception {
        double[] wl = obs.getWavelengths();
        double[] line = new double[wl.length];
        // Index 15 is the only nonzero sample, so the light has a single observer wavelength.
        line[15] = 1;
        CIEColor color = AdvancedColor.computeEmissiveChromaticity(wl, line, obs, d65);
        DominantWavelengthPurity dwp = new DominantWavelengthPurity(color);
        assertEquals(wl[15], dwp.getDominantWavelength(), 0.5);
        assertEquals(1, dwp.getPurity(), 1e-3);
        uvwPrime uv = new uvwPrime(color);
        CIE1960uv uv60 = new CIE1960uv(color);
        // u' equals the 1960 u and v is two thirds of v', so both objects must agree.
        assertEquals(uv.get_uPrime(), uv60.get_u(), 1e-12);
        assertEquals(uv.get_vPrime() * 2 / 3, uv60.get_v(), 1e-12);
    }

    /** Black, X = Y = Z = 0, is shown as black in both display modes. */
    @Test
    public void blackIsDisplayedAsBlack() {
        CIEColor black = new CIEColor(0, 0, 0, 95, 100, 108, null, null, obs, d65);
        for (int mode : new int[] {CIEColor.DISPLAY_2_DEGREE_D65_WHITE, CIEColor.DISPLAY_ICC_200_LUX_D50_WHITE}) {
            // new float[3] is all zeros, and getRGBColorComponents(null) returns a freshly
            // allocated array.
            assertArrayEquals(new float[3], black.getDisplayColor(mode).getRGBColorComponents(null), 0f);
        }
    }

    @Test
    public void colourErrorPaths() throws Exception {
        // Built from D65's own spectrum, this colour sits on the D65 white point, from which no
        // direction leads to the spectral locus.
        CIEColor white = AdvancedColor.computeEmissiveChromaticity(d65.getWavelengths(), d65.getValues(), obs, d65);
        try {
            new DominantWavelengthPurity(white);
            fail("white point has no dominant wavelength");
        } catch (ColorConversionException expected) {
        }
        CIEColor black = new CIEColor(0, 0, 0, 95, 100, 108, null, null, obs, d65);
        try {
            new HunterLab(black);
            fail("Y = 0");
        } catch (ColorConversionException expected) {
        }
        try {
            new CIE1960uv(black);
            fail("X+15Y+3Z = 0");
        } catch (ColorConversionException expected) {
        }
        try {
            // Only the illuminant's grid, two samples at 385 and 395 nm, differs from the
            // observer's.
            AdvancedColor.computeReflectiveChromaticity(new double[] {400, 700}, new double[] {50, 50}, obs,
                new Illuminant(new double[] {385, 395}, new double[] {1, 1}, "", ""));
            fail("illuminant grid differs from the observer's");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Special indices take sample numbers 1 to 14.
            new ColorRenderingIndex(white).getSpecialCRI(15);
            fail("only samples 1-14 are defined");
        } catch (IllegalArgumentException expected) {
        }
    }
}
