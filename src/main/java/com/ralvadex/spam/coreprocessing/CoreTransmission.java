package com.ralvadex.spam.coreprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;

/*
 * Title:       CoreTransmission.java
 * Description: Class containing the algorithm to convert a
 *              spectrum into transmission.
 */
public class CoreTransmission extends CoreBase {

    /**
     * Calculates the transmittance
     *
     * Transmittance = (Sample-Dark)/(Reference-Dark) X 100
     *
     * @param dark - the dark spectrum (double[]) (in counts)
     * @param reference - the reference spectrum (double[]) (in counts)
     * @param sample - the raw spectrum (double[]) (in counts)
     * @return double[] The Transmittance at each wavelength (in percent transmitted)
     */
    public static double[] processSpectrum(double[] dark,
                                           double[] reference,
                                           double[] sample) {

        // Null dark or reference throws NullPointerException inside verifyArrays before this check
        // can report.
        if(!verifyArrays(dark, reference, sample)) throw new IllegalArgumentException
                                ("Array lengths don't match");

        double[] processedData = new double[dark.length];

        // Percent scale, e.g. dark 200, reference 2200 and sample 700 gives 500 / 2000 × 100 = 25.
        // Absorbance and relative irradiance depend on this 0–100 scale.
        double[] numer = ArrayMath.subtractArray(sample,dark);
        double[] denom = ArrayMath.subtractArray(reference,dark);

        processedData = ArrayMath.divideArray(numer,denom);

        processedData = ArrayMath.multiplyConstant(processedData,100.0);

        return processedData;

    }

    private static String __extern__ = "__extern__\n<init>,()V\nprocessSpectrum,([D[D[D)[D\n";
}
