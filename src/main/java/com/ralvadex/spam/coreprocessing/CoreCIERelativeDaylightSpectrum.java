package com.ralvadex.spam.coreprocessing;

import com.ralvadex.spam.constants.CIEConstants;
import com.ralvadex.spam.constants.CIEDaylightSPDFactors;

/*
 * Title:       CoreCIERelativeDaylightSpectrum.java
 * Description: Class containing the algorithm to calculate a relative
 *              daylight spectrum. These spectra are used in the
 *              color rendering index algorithm.
 *
 *              This class contains no mutable fields, and all methods
 *              are static.
 */
public class CoreCIERelativeDaylightSpectrum {

    /*
     * Private empty Constructor
     */
    private CoreCIERelativeDaylightSpectrum() {  }


    /**
     * Calculates the relative spectral power distribution or
     * relative spectral irradiance for a particular daylight
     * color temperature.
     *
     * This is part of the CRI algorithm. Data is from the CIE.
     *
     * NOTE:  This will only work correctly for wavelengths that are
     *        directly provided by the SPD values found in
     *        CIEConstants.getDaylightSPDFactors
     *
     * @param wavelengths
     * @param colorTemperature - the color temperature in Kelvins
     * @return double[] The array of relative power values
     */
    public static double[] computeRelativeDaylightSpectrum(double[] wavelengths, double colorTemperature) {

        // The wavelength and S0/S1/S2 arrays from the factors are indexed in parallel by f below.
        CIEDaylightSPDFactors factors = CIEConstants.getDaylightSPDFactors();

        // Calculate x sub D from the daylight colorTemperature using equation 3 of CIE Publication 15.2-1986
        double x_D;

        // Temperatures are not range-checked here. Worked example: at 6504 K this branch gives x_D
        // ≈ 0.3127, and the next step gives y_D ≈ 0.3291.
        if (colorTemperature <= 7000) {
                 x_D = (-4.607 * (1e9 / Math.pow(colorTemperature, 3))) +
                       (2.9678 * (1e6 / Math.pow(colorTemperature, 2))) +
                       (0.09911 * (1e3 / colorTemperature)) + .244063;
        }
        else {
            x_D = (-2.0064 * (1e9 / Math.pow(colorTemperature, 3))) +
                   (1.9018 * (1e6 / Math.pow(colorTemperature, 2))) +
                   (0.24748 * (1e3 / colorTemperature)) + .23704;
        }

        // Calculate the y sub D from the x sub D using equation 2 of CIE Publication 15.2-1986.
        double y_D = (-3.0 * Math.pow(x_D, 2)) + (2.87 * x_D) - 0.275;

        // Determin the multiples needed to compute the relative spectral power.
        // See equation 4 and 5 of CIE Publication 15.2-1986.
        double denom = .0241 + (.2562 * x_D) - (.7341 * y_D);
        // For x_D 0.3127 and y_D 0.3291, denom ≈ -0.1374, M_1 ≈ -0.294 and M_2 ≈ -0.688.
        double M_1 = ((-1.3515) - (1.7703 * x_D) + (5.9114 * y_D)) / denom;
        double M_2 = (.03 - (31.4424 * x_D) + (30.0717 * y_D)) / denom;

        // Relative power values.
        double[] S_d = new double[wavelengths.length];

        // Each requested wavelength is a linear scan of the factor table, so cost is requested
        // points × table points.
        for (int k = 0; k < wavelengths.length; k++) {
            // find the SPD factors for that wavelength.
            // compute the value by Equation 1 of CIE Publication 15.2-1986.
           double[] factorWl = factors.getWavelengths();
           boolean matchFound = false;
           double delta;

           // This will only work correctly for wavelengths that are directly
           // provided by the SPD (spectral power distribution) arrays.
           // This is limited by taking the abs value of the difference of the
           // wavelengths and getting those that are less than 0.00001 nm.
           for (int f = 0; f < factorWl.length; f++) {
               delta = Math.abs(factorWl[f] - wavelengths[k]);
               // Matching uses a 0.00001 nm tolerance, so a point like 562.5 nm that is absent
               // from the table fails. The first unmatched wavelength aborts the whole call with
               // no partial result.
               if (delta < 0.00001) {
                   S_d[k] = factors.getS0Factors()[f] + (M_1 * factors.getS1Factors()[f]) +
                       (M_2 * factors.getS2Factors()[f]);
                   matchFound = true;
                   break;
               }
           }

           if (!matchFound) {
               throw new IllegalArgumentException(
                       "Not yet able to support wavelengths that are not directly provided by SPD values");
           }
        }

        return S_d;
    }

    private static String __extern__ = "__extern__\ncomputeRelativeDaylightSpectrum,([DD)[D\n";
}
