package com.ralvadex.spam.coreprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;

/*
 * Title:       CoreRelativeIrradiance.java
 * Description: Class containing the algorithm to convert
 *              a spectrum into relative irradiance
 */
public class CoreRelativeIrradiance extends CoreBase {

    /**
     * Calculates the relative irradiance by multiplying the sample
     * transmission by a blackbody spectrum (normalized to 1 at it's peak)
     *
     * Relative Irradiance = Blackbody (normalized to 1 at the peak)*Transmittance
     *
     * @param dark - the dark spectrum (double[]) (in counts)
     * @param reference - the reference spectrum (double[]) (in counts)
     * @param sample - the raw spectrum (double[]) (in counts)
     * @param wavelengths - wavelengths (double[]) (in nm)
     * @param colorTemperature - the color temperature of the reference lamp
     * @return double[] The relative irradiance
     */
    public static double[] processSpectrum(double[] dark,
                                           double[] reference,
                                           double[] sample,
                                           double[] wavelengths,
                                           double colorTemperature) {

        // All four lengths must match so the element-wise product below lines up pixel for pixel
        // with the wavelengths.
        if(!verifyArrays(dark, reference, sample, wavelengths))
             throw new IllegalArgumentException
                                ("Array lengths don't match");

        // Rejected up front because the blackbody peak at 2897.768 / T µm is infinite or negative
        // for T ≤ 0.
        if(colorTemperature <= 0) throw new IllegalArgumentException
                                ("Non-positive color temperature");

        double[] processedData;

        //calculate transmittance
        processedData = CoreTransmission.processSpectrum(dark, reference, sample);

        // Transmission stays in percent, so the result is percent of peak. For example, 50%
        // transmission where the blackbody is 0.8 of peak gives 40, not 0.4.
        processedData = ArrayMath.multiplyArray(processedData,
                                                CoreBlackbodySpectrum.calcBlackbodySpectrumNormalizedOneAtPeak(wavelengths, colorTemperature));
        return processedData;
    }

    private static String __extern__ = "__extern__\n<init>,()V\nprocessSpectrum,([D[D[D[DD)[D\n";
}
