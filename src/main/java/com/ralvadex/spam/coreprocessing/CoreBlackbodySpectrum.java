package com.ralvadex.spam.coreprocessing;

/*
 * Title:        CoreBlackbodySpectrum.java
 * Description:  Class containing the algorithm to calculate a blackbody
 *               spectrum. This algorithm is part of the color rendering
 *               index (CRI) calculation.  It is used to calculate the
 *               reference illuminate.
 *
 *               This class must be immutable, it contains only
 *               static methods.
 */
public class CoreBlackbodySpectrum {

    /**
     * Private mode codes, chosen only by the three public wrappers, so the default branch cannot
     * be reached from outside this class.
     */
    private static final int NORMALIZE_OFF              = 1001;
    private static final int NORMALIZE_TO_ONE_AT_PEAK   = 1002;
    private static final int NORMALIZE_TO_100_AT_560_NM = 1003;


    /**
     * Returns an unnormalized spectrum (intensity values are large
     * numbers)
     *
     * @param wavelengths - the array of wavelengths in nm
     * @param colorTemperature - the color temperature
     * @return double[] The array of the spectrum
     */
    public static double[] calcBlackbodySpectrumUnnormalized(double[] wavelengths, double colorTemperature) {

        return calculateBlackbodySpectrum(wavelengths, colorTemperature, NORMALIZE_OFF);
    }


    /**
     * Calculates the blackbody spectrum normalized such that the peak
     * equals one.
     *
     * @param wavelengths - the array of wavelengths in nm
     * @param colorTemperature - the color temperature
     * @return double[] The array of the spectrum
     */
    public static double[] calcBlackbodySpectrumNormalizedOneAtPeak(double[] wavelengths, double colorTemperature) {

        return calculateBlackbodySpectrum(wavelengths, colorTemperature, NORMALIZE_TO_ONE_AT_PEAK);

    }


    /**
     * Will return a blackbody spectrum normalized such that the
     * intensity at 560 nm will be 100.
     *
     * @param wavelengths - the array of wavelengths in nm
     * @param colorTemperature - the color temperature
     * @return double[] The array of the spectrum
     */
    public static double[] calcBlackbodySpectrumNormalized100At560Nm(double[] wavelengths, double colorTemperature) {

        return calculateBlackbodySpectrum(wavelengths, colorTemperature, NORMALIZE_TO_100_AT_560_NM);

    }


    /**
     * Private method that implements the three public methods. Depending
     * on the normalization mode, the spectrum is scaled after calculation
     * of the unnormalized spectrum.
     *
     * @param wavelengths - the array of wavelengths
     * @param colorTemperature - the color temperature
     * @param normalizationMode - must be NORMALIZE_OFF, NORMALIZE_TO_ONE_AT_PEAK or
     * NORMALIZE_TO_100_AT_560_NM
     * @return double[] the blackbody spectrum
     */
    private static double[] calculateBlackbodySpectrum(double[] wavelengths,
                                                       double colorTemperature,
                                                       int    normalizationMode) {

        // Same length as wavelengths. The 560 nm mode reads wavelengths[0] even when no point is
        // closer, so it needs at least one wavelength.
        double[] blackBody = new double[wavelengths.length]; // blackbody calculated value

        // Determine the normalizing factor.
        double normalizingFactor = 1.0;

        switch (normalizationMode) {

            case NORMALIZE_OFF: {
                normalizingFactor = 1.0;
                break;
            }

            case NORMALIZE_TO_ONE_AT_PEAK: {
                // Get the WL with highest energy
                double maxEnergyWavelength = computeMaxEnergyWavelengthMicrons(colorTemperature);

                // Calculate the max energy
                normalizingFactor = calculateBlackbodyAtWavelengthMicrons(maxEnergyWavelength,
                                                                          colorTemperature);
                break;
            }

            case NORMALIZE_TO_100_AT_560_NM: {
                double leastDelta = Double.MAX_VALUE;
                double absDelta = 0.0; // absolute value of the difference between wavelengths[i] and 560
                int closestIndex = 0; // wavelength closest to 560 nm

                // find the wavelength closest to 560 nm
                for (int i = 0; i < wavelengths.length; i++) {
                    absDelta = Math.abs(wavelengths[i] - 560.0);
                    // Strict < keeps the first of two equally close points. With 555 and 565 nm
                    // both present, 555 is used.
                    if (absDelta < leastDelta) {
                        leastDelta = absDelta;
                        closestIndex = i;
                    }
                }

                // The grid point nearest 560 nm becomes exactly 100. 560 nm itself is exactly 100
                // only when the grid contains it.
                double intensity560 = calculateBlackbodyAtWavelengthMicrons(wavelengths[closestIndex] / 1000.0, colorTemperature);

                // normalize the intensity at 560nm to 100
                normalizingFactor = intensity560 / 100.0;

                break;
            }

            default: {  // default is to do nothing, normalizing factor is 1
                normalizingFactor = 1.0;
                break;
            }
         }

        // Calculate spectrum
        for (int i = 0; i < blackBody.length; i++) {
            // Converted to µm because both radiation constants below are in micrometre units. The
            // division applies the factor chosen above: 1 when unnormalized, the peak value, or
            // the 560 nm value / 100.
            double wl = wavelengths[i] / 1000.0; // convert from nm to micrometers
            blackBody[i] = calculateBlackbodyAtWavelengthMicrons(wl, colorTemperature) / normalizingFactor;
        }

        return blackBody;
    }


    /**
     * Returns the wavelengths, in micrometers that has the highest
     * radiative power output.
     *
     * This helper method is used to determine how much the spectrum should
     * be normalized when determining a reference illuminant.
     *
     * @param colorTemperature
     * @return double
     */
    public static double computeMaxEnergyWavelengthMicrons(double colorTemperature) {
        // mH is millimeter - Kelvin
        // 1 mH = 1E-3 m K = 1E+3 µm K
        double maxEnergyWavelength = 2897.768 / colorTemperature;

        // Wien displacement with λ in µm. For example, 5000 K gives 2897.768 / 5000 ≈ 0.5796 µm.
        // Zero or negative temperatures give infinite or negative values.
        return maxEnergyWavelength;
    }


    /**
     * Returns the radiative energy available at a particular wavelength in
     * a blackbody spectrum.  Blackbody temperature is in Kelvin. The
     * Rayleigh-Jeans law and the Wein approximation are approximations of this.
     *
     *
     * calculates blackbody radiative power for a given WL and spectrum
     *
     * Jums = 1.1910428196E-4
     *
     * umK = 14387.751 is micrometers-Kelvin
     *
     * @param wavelength - the wavelength in micrometer
     * @param colorTemperature - the color temperature
     * @return double - the black body power
     */
    public static double calculateBlackbodyAtWavelengthMicrons(double wavelength,
                                                              double colorTemperature) {

        // Only sets the absolute scale of the unnormalized output; it cancels in both normalized
        // modes.
        final double Jums = 0.00011910428196;

        // umK = 14387.751 is micrometers-Kelvin
        final double umK = 14387.751;

        // umK equals hc/k from PhysicalConstants, in µm·K. For example, 0.38 µm at 1000 K gives an
        // exponent of 14387.751 / 380 ≈ 37.9. Exponents above about 709 overflow exp to Infinity
        // and yield 0.0.
        double blackBody =  Jums /
                             (Math.pow(wavelength, 5.0) * (Math.exp(umK/(wavelength * colorTemperature)) - 1.0));

        return blackBody;
    }

    private static String __extern__ = "__extern__\n<init>,()V\ncalcBlackbodySpectrumUnnormalized,([DD)[D\ncalcBlackbodySpectrumNormalizedOneAtPeak,([DD)[D\ncalcBlackbodySpectrumNormalized100At560Nm,([DD)[D\ncomputeMaxEnergyWavelengthMicrons,(D)D\ncalculateBlackbodyAtWavelengthMicrons,(DD)D\n";
}
