package com.ralvadex.spam.coreprocessing;

import com.ralvadex.spam.arraymath.ArrayMath;

/*
 * Title:        CoreReflection.java
 * Description:  Class containing the algorithm to convert
 *               a spectrum into reflection
 */
public class CoreReflection extends CoreBase {

    /**
     * Calculates the reflection
     *
     * Reflection = (Sample-Dark)/(Reference-Dark) X 100
     *
     * @param dark - the dark spectrum (double[]) (in counts)
     * @param reference - the reference spectrum (double[]) (in counts)
     * @param sample - the raw spectrum (double[]) (in counts)
     * @return double[] The reflection at each wavelength (in percent)
     */
    public static double[] processSpectrum(double[] dark,
                                           double[] reference,
                                           double[] sample) {

        // A mismatch in length is rejected before any arithmetic.
        if(!verifyArrays(dark, reference, sample)) throw new IllegalArgumentException
                                ("Array lengths don't match");

        double[] processedData = new double[dark.length];

        // Dark is removed from both sample and reference, so 0 means dark level and 100 means
        // equal to reference. For example, dark 100, reference 1100 and sample 600 gives 500 /
        // 1000 × 100 = 50.
        double[] numer = ArrayMath.subtractArray(sample,dark);
        double[] denom = ArrayMath.subtractArray(reference,dark);

        processedData = ArrayMath.divideArray(numer,denom);

        processedData = ArrayMath.multiplyConstant(processedData,100.0);

        return processedData;
    }

    private static String __extern__ = "__extern__\n<init>,()V\nprocessSpectrum,([D[D[D)[D\n";
}
